/*
 * Keeps push state in a private preferences file. It holds a device id, created on first request
 * and reused after that, and the highest delivered message id, which reads 0 until one is stored.
 * PushRepository sends both values to the server on each poll.
 */
package ir.brarorel.app.data.push

import android.content.Context
import android.content.SharedPreferences

import java.util.UUID

class PushPreference(context: Context) {
    private val preferences: SharedPreferences = context.getSharedPreferences("snbl_push", Context.MODE_PRIVATE)

    fun getDeviceId(): String {
        val existing = preferences.getString(KEY_DEVICE_ID, null)
        if (existing != null) return existing
        // A random UUID with its dashes removed, so the id is 32 hex characters.
        val generated = UUID.randomUUID().toString().replace("-", "")
        preferences.edit().putString(KEY_DEVICE_ID, generated).apply()
        return generated
    }

    fun getLastMessageId(): Long = preferences.getLong(KEY_LAST_MESSAGE_ID, 0L)

    fun setLastMessageId(value: Long) {
        preferences.edit().putLong(KEY_LAST_MESSAGE_ID, value).apply()
    }

    private companion object {
        const val KEY_DEVICE_ID = "device_id"
        const val KEY_LAST_MESSAGE_ID = "last_message_id"
    }
}
