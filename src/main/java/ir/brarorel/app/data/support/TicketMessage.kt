/*
 * One ticket message, with a flag telling whether staff sent it.
 */
package ir.brarorel.app.data.support

data class TicketMessage(
    val id: Long,
    val fromStaff: Boolean,
    val body: String,
    val createdAt: String,
)
