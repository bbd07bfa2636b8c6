/*
 * One page of tickets, with page, size and count read straight from the response.
 */
package ir.brarorel.app.data.support

data class TicketPage(
    val page: Int,
    val size: Int,
    val count: Int,
    val items: List<Ticket>,
)
