/*
 * Wraps the authentication endpoints: each method builds a JSON body, sends it through
 * ApiClient.request, casts the reply to JSONObject and maps it into a result type. Calls that
 * return a user or session write it into SessionStore, where restoreSession and logout later read
 * the refresh token and user. Sign-in runs requestOtp, then verifyOtp and, when the server demands
 * a second factor, verifyMfa with the returned challenge. MFA enrollment runs beginMfaSetup before
 * confirmMfa.
 */
package ir.brarorel.app.data.auth

import ir.brarorel.app.data.network.ApiClient
import ir.brarorel.app.data.network.ApiException
import ir.brarorel.app.data.network.toAuthSession
import ir.brarorel.app.data.session.SessionStore
import ir.brarorel.app.domain.normalizeThemePreference
import org.json.JSONObject

class AuthRepository(
    private val api: ApiClient,
    private val sessionStore: SessionStore,
) {
    suspend fun updateTheme(preference: String): SessionUser {
        // Only the two supported theme values are accepted.
        require(preference == "light" || preference == "dark")
        // The check above is case-sensitive, so "Dark" throws IllegalArgumentException before any
        // request. The store is updated only after the server returns the user, so a failed
        // request leaves the cached user unchanged.
        val payload = api.request("PUT", "/auth/theme", JSONObject().put("theme_preference", preference)) as JSONObject
        val user = payload.toSessionUser()
        sessionStore.updateUser(user)
        return user
    }

    suspend fun updateAvatar(avatarId: String): SessionUser {
        val payload = api.request("PUT", "/auth/avatar", JSONObject().put("avatar_id", avatarId)) as JSONObject
        val user = payload.toSessionUser()
        sessionStore.updateUser(user)
        return user
    }

    suspend fun requestOtp(
        mobile: String,
        purpose: String,
        nationalCode: String? = null,
        birthDate: String? = null,
    ): OtpRequestResult {
        // Null or blank national code and birth date are omitted rather than sent empty; for
        // example, nationalCode = "  " yields a body with only mobile and purpose.
        val body =
            JSONObject()
                .put("mobile", mobile)
                .put("purpose", purpose)
                .also { json ->
                    if (!nationalCode.isNullOrBlank()) {
                        json.put("national_code", nationalCode)
                    }
                    if (!birthDate.isNullOrBlank()) {
                        json.put("birth_date", birthDate)
                    }
                }
        // This request goes out with authenticated = false. Missing delivery, expires_in and
        // retry_after fall back to "sms", 120 and 60, while a missing mobile throws JSONException.
        val payload = api.request("POST", "/auth/otp/request", body, authenticated = false) as JSONObject
        return OtpRequestResult(
            mobile = payload.getString("mobile"),
            delivery = payload.optString("delivery", "sms"),
            expiresIn = payload.optInt("expires_in", 120),
            retryAfter = payload.optInt("retry_after", 60),
        )
    }

    suspend fun verifyOtp(
        mobile: String,
        purpose: String,
        code: String,
        nationalCode: String? = null,
        birthDate: String? = null,
    ): OtpVerification {
        val body =
            JSONObject()
                .put("mobile", mobile)
                .put("purpose", purpose)
                .put("code", code)
                .also { json ->
                    if (!nationalCode.isNullOrBlank()) {
                        json.put("national_code", nationalCode)
                    }
                    if (!birthDate.isNullOrBlank()) {
                        json.put("birth_date", birthDate)
                    }
                }
        val payload = api.request("POST", "/auth/otp/verify", body, authenticated = false) as JSONObject
        // No session is saved on this branch; the caller must hand mfaChallenge to verifyMfa, and
        // getString throws if the challenge is absent.
        if (payload.optBoolean("mfa_required", false)) {
            return OtpVerification(session = null, mfaRequired = true, mfaChallenge = payload.getString("mfa_challenge"))
        }
        val session = payload.toAuthSession()
        // Saving here lets later authenticated calls and restoreSession find the session.
        sessionStore.save(session)
        return OtpVerification(session = session, mfaRequired = false)
    }

    suspend fun verifyMfa(
        challenge: String,
        code: String,
    ): AuthSession {
        val body =
            JSONObject()
                .put("mfa_challenge", challenge)
                .put("code", code)
        val payload = api.request("POST", "/auth/mfa/totp/verify", body, authenticated = false) as JSONObject
        val session = payload.toAuthSession()
        sessionStore.save(session)
        return session
    }

    suspend fun mfaStatus(): MfaStatus {
        val payload = api.request("GET", "/auth/mfa/totp/status") as JSONObject
        // Missing fields read as false and 0 rather than failing.
        return MfaStatus(
            enabled = payload.optBoolean("enabled"),
            recoveryCodesRemaining = payload.optInt("recovery_codes_remaining"),
        )
    }

    suspend fun beginMfaSetup(): MfaSetup {
        val payload = api.request("POST", "/auth/mfa/totp/setup", JSONObject()) as JSONObject
        return MfaSetup(
            secret = payload.getString("secret"),
            otpAuthUri = payload.getString("otpauth_uri"),
            expiresIn = payload.optInt("expires_in", 600),
        )
    }

    suspend fun confirmMfa(code: String): MfaConfirmation {
        val payload = api.request("POST", "/auth/mfa/totp/confirm", JSONObject().put("code", code)) as JSONObject
        val codesArray = payload.getJSONArray("recovery_codes")
        // Copies recovery_codes into a list in server order. An empty array gives an empty list,
        // and an absent one throws JSONException.
        val codes =
            buildList(codesArray.length()) {
                for (index in 0 until codesArray.length()) add(codesArray.getString(index))
            }
        return MfaConfirmation(codes)
    }

    suspend fun disableMfa(code: String) {
        // The reply is discarded; success is signalled only by the absence of an exception.
        api.request("POST", "/auth/mfa/totp/disable", JSONObject().put("code", code))
    }

    suspend fun restoreSession(): Boolean {
        // Both a refresh token and a cached user are required; otherwise this returns false
        // without any network call.
        if (sessionStore.refreshToken == null || sessionStore.user == null) return false
        return try {
            val payload = api.request("GET", "/auth/me") as JSONObject
            sessionStore.updateUser(payload.toSessionUser())
            true
        } catch (error: ApiException) {
            // Only 401 and 403 clear the store. Any other ApiException, and any other exception,
            // keeps the stored session and reports true.
            if (error.status == 401 || error.status == 403) {
                sessionStore.clear()
                false
            } else {
                true
            }
        } catch (_: Exception) {
            true
        }
    }

    suspend fun logout() {
        // The token is read before the request because the store is cleared afterwards. With no
        // token, no request is sent.
        val refreshToken = sessionStore.refreshToken
        try {
            if (refreshToken != null) {
                api.request(
                    method = "POST",
                    path = "/auth/logout",
                    body = JSONObject().put("refresh_token", refreshToken),
                    authenticated = false,
                )
            }
        } finally {
            // Clearing runs even when the logout request throws, and that exception still
            // propagates to the caller.
            sessionStore.clear()
        }
    }
}

/**
 * Used by updateTheme, updateAvatar and restoreSession. A missing id or mobile throws
 * JSONException, and blank optional names or national code become null. Avatar defaults to
 * "sunny", and theme defaults to "dark" before normalizeThemePreference.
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
