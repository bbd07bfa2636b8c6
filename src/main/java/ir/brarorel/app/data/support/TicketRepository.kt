/*
 * Wraps ApiClient calls for support tickets and turns each JSON reply into Ticket objects through
 * the shared toTicket parser. Every method casts the reply to JSONObject, so a reply that is not a
 * JSON object throws ClassCastException.
 */
package ir.brarorel.app.data.support

import ir.brarorel.app.data.network.ApiClient
import org.json.JSONObject

/** Support tickets: list, detail with messages, create, reply. */
class TicketRepository(private val api: ApiClient) {

    suspend fun list(page: Int = 1): TicketPage {
        // Page size is fixed at 10 per request, and page defaults to 1.
        val r = api.request("GET", "/tickets?page=$page&size=10") as JSONObject
        val arr = r.getJSONArray("items")
        return TicketPage(
            page = r.getInt("page"),
            size = r.getInt("size"),
            count = r.getInt("count"),
            items = List(arr.length()) { arr.getJSONObject(it).toTicket() },
        )
    }

    suspend fun detail(id: Long): Ticket =
        (api.request("GET", "/tickets/$id") as JSONObject).toTicket()

    suspend fun create(category: String, subject: String, message: String): Ticket {
        val payload = JSONObject().put("category", category).put("subject", subject).put("body", message)
        return (api.request("POST", "/tickets", payload) as JSONObject).toTicket()
    }

    suspend fun reply(id: Long, message: String): Ticket {
        val payload = JSONObject().put("body", message)
        return (api.request("POST", "/tickets/$id/messages", payload) as JSONObject).toTicket()
    }
}

private fun JSONObject.toTicket(): Ticket {
    val arr = optJSONArray("messages")
    // A missing messages array gives an empty thread instead of an error, so replies without
    // messages still parse.
    val msgs = if (arr == null) emptyList()
    else List(arr.length()) {
        val m = arr.getJSONObject(it)
        TicketMessage(
            id = m.getLong("id"),
            fromStaff = m.optBoolean("from_staff"),
            body = m.getString("body"),
            createdAt = m.optString("created_at"),
        )
    }
    return Ticket(
        id = getLong("id"),
        category = getString("category"),
        subject = getString("subject"),
        status = getString("status"),
        lastActivityAt = optString("last_activity_at"),
        messages = msgs,
    )
}
