/*
 * Converts auth JSON into an AuthSession and picks user-facing error text.
 */
package ir.brarorel.app.data.network

import ir.brarorel.app.data.auth.AuthSession
import ir.brarorel.app.data.auth.toSessionUser
import org.json.JSONObject

/**
 * Missing token or user keys throw JSONException; missing expiry values become 0.
 */
fun JSONObject.toAuthSession(): AuthSession = AuthSession(
    accessToken = getString("access_token"),
    refreshToken = getString("refresh_token"),
    accessExpiresIn = optInt("access_expires_in"),
    refreshExpiresIn = optInt("refresh_expires_in"),
    user = getJSONObject("user").toSessionUser()
)

/**
 * Only non-blank ApiException messages are shown; any other throwable gets the fallback.
 */
fun Throwable.userFacingMessage(fallback: String): String =
    (this as? ApiException)?.message?.takeIf(String::isNotBlank) ?: fallback
