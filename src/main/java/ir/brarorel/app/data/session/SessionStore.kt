/*
 * Keeps the signed-in session in encrypted shared preferences whose master key uses AES-256-GCM.
 * The two tokens and each profile field sit under separate keys. save writes everything,
 * updateUser rewrites only the profile keys and clear wipes the file. The getters rebuild their
 * values from storage on every read.
 */
package ir.brarorel.app.data.session

import android.content.Context
import android.content.SharedPreferences

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

import ir.brarorel.app.data.auth.AuthSession
import ir.brarorel.app.data.auth.SessionUser
import ir.brarorel.app.domain.normalizeThemePreference

class SessionStore(context: Context) {
    private val masterKey = MasterKey.Builder(context)
        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
        .build()

    private val preferences: SharedPreferences = EncryptedSharedPreferences.create(
        context,
        "snbl_secure_session",
        masterKey,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
    )

    /**
     * A missing or blank stored token reads as null. The same holds for refreshToken.
     */
    val accessToken: String?
        get() = preferences.getString(KEY_ACCESS, null)?.takeIf(String::isNotBlank)

    val refreshToken: String?
        get() = preferences.getString(KEY_REFRESH, null)?.takeIf(String::isNotBlank)

    val user: SessionUser?
        get() {
        val id = preferences.getLong(KEY_USER_ID, 0L)
        val mobile = preferences.getString(KEY_MOBILE, null).orEmpty()
        // A user exists only when a positive id and a non-blank mobile are stored. For example,
        // after clear the id reads 0, so user is null.
        if (id <= 0 || mobile.isBlank()) return null
        return SessionUser(
            id = id,
            mobile = mobile,
            nationalCode = preferences.getString(KEY_NATIONAL_CODE, null),
            avatarId = preferences.getString(KEY_AVATAR_ID, "sunny") ?: "sunny",
            themePreference = normalizeThemePreference(preferences.getString(KEY_THEME, "dark")),
            firstName = preferences.getString(KEY_FIRST_NAME, null),
            lastName = preferences.getString(KEY_LAST_NAME, null),
        )
    }

    /**
     * Writes the tokens and every user field in one edit applied asynchronously. A null string
     * field removes its key instead of storing null.
     */
    fun save(session: AuthSession) {
        preferences.edit()
            .putString(KEY_ACCESS, session.accessToken)
            .putString(KEY_REFRESH, session.refreshToken)
            .putLong(KEY_USER_ID, session.user.id)
            .putString(KEY_MOBILE, session.user.mobile)
            .putString(KEY_NATIONAL_CODE, session.user.nationalCode)
            .putString(KEY_AVATAR_ID, session.user.avatarId)
            .putString(KEY_THEME, session.user.themePreference)
            .putString(KEY_FIRST_NAME, session.user.firstName)
            .putString(KEY_LAST_NAME, session.user.lastName)
            .apply()
    }

    /**
     * Tokens stay as they are. A null field removes its key, so user reads null or the
     * default for it.
     */
    fun updateUser(user: SessionUser) {
        preferences.edit()
            .putLong(KEY_USER_ID, user.id)
            .putString(KEY_MOBILE, user.mobile)
            .putString(KEY_NATIONAL_CODE, user.nationalCode)
            .putString(KEY_AVATAR_ID, user.avatarId)
            .putString(KEY_THEME, user.themePreference)
            .putString(KEY_FIRST_NAME, user.firstName)
            .putString(KEY_LAST_NAME, user.lastName)
            .apply()
    }

    /**
     * Afterwards accessToken, refreshToken and user all read null.
     */
    fun clear() {
        // Removes every key in this preferences file, not only the ones named below.
        preferences.edit().clear().apply()
    }

    /**
     * These names are the keys stored on disk. Renaming one leaves an existing session's value
     * under the old key, where it is no longer read.
     */
    private companion object {
        const val KEY_ACCESS = "access_token"
        const val KEY_REFRESH = "refresh_token"
        const val KEY_USER_ID = "user_id"
        const val KEY_MOBILE = "mobile"
        const val KEY_NATIONAL_CODE = "national_code"
        const val KEY_AVATAR_ID = "avatar_id"
        const val KEY_THEME = "theme_preference"
        const val KEY_FIRST_NAME = "first_name"
        const val KEY_LAST_NAME = "last_name"
    }
}
