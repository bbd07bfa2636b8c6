/*
 * Polls the server for push messages newer than the last delivered one. poll posts the device id,
 * platform, app version and stored message id, then maps each element of the JSON array reply to a
 * PushMessage. markDelivered raises the stored id, so the next poll's "after" value moves past
 * that message.
 */
package ir.brarorel.app.data.push

import ir.brarorel.app.BuildConfig
import ir.brarorel.app.data.network.ApiClient

import org.json.JSONArray
import org.json.JSONObject

class PushRepository(
    private val api: ApiClient,
    private val preference: PushPreference,
) {
    suspend fun poll(): List<PushMessage> {
        val response = api.request(
            method = "POST",
            path = "/push/poll",
            body = JSONObject()
                .put("device_id", preference.getDeviceId())
                .put("platform", "android")
                .put("app_version", BuildConfig.VERSION_NAME)
                .put("after", preference.getLastMessageId()),
        ) as JSONArray
        // Parsing is strict: a missing id, title or body throws. A missing url becomes
        // "/dashboard".
        return (0 until response.length()).map { index ->
            val item = response.getJSONObject(index)
            PushMessage(
                id = item.getLong("id"),
                title = item.getString("title"),
                body = item.getString("body"),
                url = item.optString("url", "/dashboard"),
            )
        }
    }

    fun markDelivered(messageId: Long) {
        // maxOf stops the stored id from going backwards. For example, with 12 stored, marking 9
        // keeps 12.
        preference.setLastMessageId(maxOf(preference.getLastMessageId(), messageId))
    }
}
