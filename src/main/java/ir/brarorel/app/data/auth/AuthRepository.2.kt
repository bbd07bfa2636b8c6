package ir.brarorel.app.data.auth

import ir.brarorel.app.domain.normalizeThemePreference
import org.json.JSONObject

/**
 * Throws JSONException when "id" or "mobile" is absent; blank names and national code become null;
 * avatar and theme fall back to "sunny" and "dark".
 */
internal fun JSONObject.toSessionUser(): SessionUser =
    SessionUser(
        id = getLong("id"),
        mobile = getString("mobile"),
        nationalCode = optString("national_code").takeIf { it.isNotBlank() },
        avatarId = optString("avatar_id", "sunny"),
        themePreference = normalizeThemePreference(optString("theme_preference", "dark")),
        firstName = optString("first_name").takeIf { it.isNotBlank() },
        lastName = optString("last_name").takeIf { it.isNotBlank() },
    )
