/*
 * Sends JSON HTTP requests on the IO dispatcher, unwraps the server's success/result envelope, and
 * refreshes an expired access token once before retrying. request passes through executeEnvelope
 * and executeRaw; on a 401 from an authenticated call it runs the refresh under refreshMutex so
 * concurrent callers share one refresh, then retries with the token now in sessionStore.
 * sessionStore is shared state: a refresh saves a new session, while a suspended account or a
 * rejected refresh clears it and calls onSessionExpired. publicObject skips the envelope and the
 * token logic and reads plain JSON from the public base URL.
 */
package ir.brarorel.app.data.network

import ir.brarorel.app.BuildConfig
import ir.brarorel.app.data.ApiConfig
import ir.brarorel.app.data.session.SessionStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.BufferedReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets

/**
 * onSessionExpired gets the server's message for a suspended account, or null when the refresh is
 * rejected.
 */
class ApiClient(
    private val sessionStore: SessionStore,
    private val onSessionExpired: (String?) -> Unit = {}
) {
    // Held only while deciding on or performing a refresh, so at most one refresh per client runs
    // at a time.
    private val refreshMutex = Mutex()

    suspend fun request(
        method: String,
        path: String,
        body: JSONObject? = null,
        authenticated: Boolean = true
    ): Any? = withContext(Dispatchers.IO) {
        val initialToken = if (authenticated) sessionStore.accessToken else null
        // A successful first attempt returns straight out of withContext; only ApiException
        // reaches the refresh path, and other exceptions such as IO failures propagate.
        val initialError = try {
            return@withContext executeEnvelope(ApiConfig.apiBaseUrl + path, method, body, initialToken)
        } catch (error: ApiException) {
            // Suspension is checked before the 401 test, so it clears the session whatever the
            // status.
            if (authenticated && error.errorKey == "account suspended") {
                sessionStore.clear()
                onSessionExpired(error.message)
                throw error
            }
            if (!authenticated || error.status != 401) throw error
            error
        }

        // Example: two calls both get 401 with token A; the first refreshes to B, and the second
        // then sees B differs from A and retries without refreshing again.
        val refreshOutcome = refreshMutex.withLock {
            // Another request may already have refreshed the session while this one waited for the lock
            if (sessionStore.accessToken != initialToken && sessionStore.accessToken != null) {
                RefreshOutcome.Success
            } else {
                refreshSessionBlocking()
            }
        }
        when (refreshOutcome) {
            // The retry happens once; a second 401 here goes to the caller without another
            // refresh.
            RefreshOutcome.Success -> executeEnvelope(ApiConfig.apiBaseUrl + path, method, body, sessionStore.accessToken)
            RefreshOutcome.Invalid -> {
                sessionStore.clear()
                onSessionExpired(null)
                // The original 401 error is rethrown, not the refresh failure.
                throw initialError
            }
            RefreshOutcome.RetryLater -> throw ApiException(503, "ارتباط برقرار نشد. اتصال اینترنت را بررسی کن و دوباره تلاش کن.")
        }
    }

    suspend fun publicObject(path: String): JSONObject = withContext(Dispatchers.IO) {
        val response = executeRaw(ApiConfig.publicBaseUrl + path, "GET", null, null)
        if (response.status !in 200..299) throw ApiException(response.status, "دریافت اطلاعات بازار انجام نشد.")
        JSONObject(response.body)
    }

    private fun refreshSessionBlocking(): RefreshOutcome {
        // No stored refresh token counts as invalid, which makes request clear the session.
        val refreshToken = sessionStore.refreshToken ?: return RefreshOutcome.Invalid
        return try {
            val body = JSONObject().put("refresh_token", refreshToken)
            // A success envelope whose result is null or not an object is treated as temporary,
            // not invalid.
            val payload = executeEnvelope(ApiConfig.apiBaseUrl + "/auth/refresh", "POST", body, null) as? JSONObject
                ?: return RefreshOutcome.RetryLater
            sessionStore.save(payload.toAuthSession())
            RefreshOutcome.Success
        } catch (error: ApiException) {
            // Only a 4xx rejects the refresh token; other statuses, network errors and malformed
            // session JSON from toAuthSession all mean retry later.
            if (error.status in 400..499) RefreshOutcome.Invalid else RefreshOutcome.RetryLater
        } catch (error: Exception) {
            RefreshOutcome.RetryLater
        }
    }

    private fun executeEnvelope(url: String, method: String, body: JSONObject?, token: String?): Any? {
        val response = executeRaw(url, method, body, token)
        // An unparseable body becomes an ApiException with the HTTP status, even on a 2xx
        // response.
        val envelope = runCatching { JSONObject(response.body) }.getOrElse {
            throw ApiException(response.status, "پاسخ سرویس قابل خواندن نیست.", response.retryAfterSeconds)
        }
        // A 2xx response still fails unless the envelope has success true; a missing flag counts
        // as false.
        if (response.status !in 200..299 || !envelope.optBoolean("success", false)) {
            throw ApiException(
                response.status,
                envelope.optString("error").takeIf { it.isNotBlank() } ?: "درخواست انجام نشد. کمی بعد دوباره تلاش کن.",
                response.retryAfterSeconds,
                envelope.optString("error_key").takeIf { it.isNotBlank() }
            )
        }
        // Both a JSON null and a missing result key come back as Kotlin null.
        return envelope.opt("result").takeIf { it !== JSONObject.NULL }
    }

    private fun executeRaw(url: String, method: String, body: JSONObject?, token: String?): RawResponse {
        val connection = (URL(url).openConnection() as HttpURLConnection)
        try {
            connection.requestMethod = method
            connection.connectTimeout = 15_000
            connection.readTimeout = 20_000
            connection.setRequestProperty("Accept", "application/json")
            connection.setRequestProperty("Accept-Language", "fa")
            connection.setRequestProperty("User-Agent", "SNBL-Android/${BuildConfig.VERSION_NAME}")
            connection.setRequestProperty("X-SNBL-Platform", "android")
            // A null or blank token sends no Authorization header, as for refresh and
            // unauthenticated calls.
            if (!token.isNullOrBlank()) connection.setRequestProperty("Authorization", "Bearer $token")
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                OutputStreamWriter(connection.outputStream, StandardCharsets.UTF_8).use { writer ->
                    writer.write(body.toString())
                }
            }
            val status = connection.responseCode
            // Example: "Retry-After: -5" gives 0; an HTTP-date value or a missing header also
            // gives 0.
            val retryAfterSeconds = connection.getHeaderField("Retry-After")
                ?.toIntOrNull()
                ?.coerceAtLeast(0)
                ?: 0
            // errorStream can be null, which leaves the body as an empty string.
            val stream = if (status in 200..299) connection.inputStream else connection.errorStream
            val text = stream?.bufferedReader(StandardCharsets.UTF_8)?.use(BufferedReader::readText).orEmpty()
            return RawResponse(status, text, retryAfterSeconds)
        } finally {
            connection.disconnect()
        }
    }
}
