package ir.brarorel.app.auth

import androidx.test.core.app.ApplicationProvider
import ir.brarorel.app.data.network.ApiClient
import ir.brarorel.app.data.network.ApiException
import ir.brarorel.app.data.network.toAuthSession
import ir.brarorel.app.data.session.SessionStore
import ir.brarorel.stubs.ApiStandIn
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** ApiClient's branches that the journeys do not take: failed refresh kept for later, no second refresh, no refresh unauthenticated, Retry-After. */
@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    private val mobile = "09121234567"
    /**
     * Collects every value ApiClient hands to its callback; both tests expect it to stay empty.
     */
    private val expired = mutableListOf<String?>()
    private lateinit var store: SessionStore
    private lateinit var api: ApiClient

    @Before
    fun setUp() {
        ApiStandIn.start()
        // ApiStandIn is a single shared object, so its users, sessions, queued failures and
        // request log are wiped before each test.
        ApiStandIn.reset()
        ApiStandIn.addUser(mobile)
        store = SessionStore(ApplicationProvider.getApplicationContext())
        store.save(ApiStandIn.issueSession(mobile).toAuthSession())
        api = ApiClient(store) { expired += it }
    }

    /**
     * Returns whatever the block threw, cast to ApiException. A block that returns normally, or
     * throws something else, fails the test at the cast.
     */
    private fun failure(block: suspend () -> Unit): ApiException =
        runBlocking { runCatching { block() }.exceptionOrNull() as ApiException }

    private fun refreshes() = ApiStandIn.requests.count { it == "POST /auth/refresh" }

    @Test
    fun refreshThatFailsOnTheServerKeepsTheSessionAndRetriesOnlyOnce() {
        val refreshToken = store.refreshToken
        ApiStandIn.expireAccessTokens()
        ApiStandIn.failNext("POST", "/auth/refresh", 500)
        assertEquals(503, failure { api.request("GET", "/auth/me") }.status)
        assertEquals(refreshToken, store.refreshToken)

        // The next call refreshes for real; a 401 on its retry goes to the caller without a second refresh.
        ApiStandIn.failNext("GET", "/auth/me", 401)
        // There are two queued 401s: one for the first attempt, which starts the refresh, and one
        // for the retry that follows it.
        ApiStandIn.failNext("GET", "/auth/me", 401)
        assertEquals(401, failure { api.request("GET", "/auth/me") }.status)
        // That makes two refreshes in all, the failed one and this one; the retry's 401 was not
        // answered with a third.
        assertEquals(2, refreshes())
        assertNotEquals(refreshToken, store.refreshToken)
        // With the rotated tokens, a plain call now succeeds and returns the user's JSON.
        assertEquals(mobile, (runBlocking { api.request("GET", "/auth/me") } as JSONObject).getString("mobile"))
        // Neither failure, the 503 nor the passed-through 401, reached the callback.
        assertTrue(expired.isEmpty())
    }

    @Test
    fun unauthenticatedErrorsPassThroughWithRetryAfter() {
        val challenge = JSONObject().put("mfa_challenge", "none").put("code", "123456")
        assertEquals(401, failure { api.request("POST", "/auth/mfa/totp/verify", challenge, authenticated = false) }.status)
        assertEquals(0, refreshes())

        val otp = JSONObject().put("mobile", mobile).put("purpose", "login")
        runBlocking { api.request("POST", "/auth/otp/request", otp, authenticated = false) }
        val throttled = failure { api.request("POST", "/auth/otp/request", otp, authenticated = false) }
        assertEquals(429, throttled.status)
        assertTrue(throttled.retryAfterSeconds in 1..ApiStandIn.OTP_RESEND_S)
        assertEquals("برای کد تازه کمی صبر کن.", throttled.message)
        // The 401 and the 429 both left the stored session and the callback untouched.
        assertTrue(store.accessToken != null && expired.isEmpty())
    }
}
