/*
 * One support ticket with its thread; messages default to an empty list.
 */
package ir.brarorel.app.data.support

data class Ticket(
    val id: Long,
    val category: String,
    val subject: String,
    val status: String,
    val lastActivityAt: String,
    val messages: List<TicketMessage> = emptyList(),
)
