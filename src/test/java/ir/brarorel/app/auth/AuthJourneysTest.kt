package ir.brarorel.app.auth

import android.app.Activity
import android.content.Intent
import android.icu.util.Calendar
import android.icu.util.TimeZone
import android.icu.util.ULocale
import android.os.Looper
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import ir.brarorel.app.MainActivity
import ir.brarorel.app.SNBLApplication
import ir.brarorel.app.data.network.toAuthSession
import ir.brarorel.stubs.ApiStandIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Jobs 3 to 6 from MainActivity against the API stand-in, onboarding already seen. */
@RunWith(RobolectricTestRunner::class)
class AuthJourneysTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val mobile = "09121234567"
    /**
     * This is a getter, not a stored value, because Robolectric builds a new application for each
     * test and the container must be looked up when it is used.
     */
    private val container get() = ApplicationProvider.getApplicationContext<SNBLApplication>().container

    @Before
    fun setUp() {
        // This must run before anything touches Compose, or recomposition left stuck by an earlier
        // test never resumes.
        resumeComposeUiDispatcher()
        ApiStandIn.start()
        ApiStandIn.reset()
        // With onboarding recorded as completed, every launch starts on the sign-in form.
        container.onboardingPreference.markCompleted()
    }

    private fun waitFor(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Text fields are matched by their label plus a set-text action, so a plain label or button
     * with the same words is never picked.
     */
    private fun field(label: String): SemanticsNodeInteraction = rule.onNode(hasSetTextAction() and hasText(label))

    /**
     * Requiring a click action picks the button rather than another node with the same text.
     */
    private fun click(text: String) = rule.onNode(hasText(text) and hasClickAction()).performClick()

    /** The sign-up form is taller than Robolectric's screen. */
    private fun scrollClick(text: String) = rule.onNode(hasText(text) and hasClickAction()).performScrollTo().performClick()

    /**
     * Scrolls the one index-scrollable list in the day picker until the wanted day is composed,
     * then returns that day's clickable cell. onNode fails if more than one such list exists.
     */
    private fun day(text: String): SemanticsNodeInteraction {
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text))
        return rule.onNode(hasText(text) and hasClickAction())
    }

    /** From the sign-in form to the OTP stage. */
    private fun requestCode(): ActivityScenario<MainActivity> =
        ActivityScenario.launch(MainActivity::class.java).also {
            waitFor("دریافت کد تأیید")
            field("شماره موبایل").performTextReplacement(mobile)
            click("دریافت کد تأیید")
            // The OTP stage shows the mobile masked, which marks that the code request succeeded.
            waitFor("0912•••4567")
        }

    private fun enterCodeAndWaitForHome(code: String = ApiStandIn.lastOtp(mobile)!!) {
        field("کد ۶ رقمی").performTextReplacement(code)
        click("تأیید و ادامه")
        waitFor("خانه")
        assertNotNull(container.sessionStore.accessToken)
    }

    @Test
    fun signInWithOtpAndResendCountdown() {
        ApiStandIn.addUser(mobile)
        ActivityScenario.launch(MainActivity::class.java)
        waitFor("دریافت کد تأیید")
        field("شماره موبایل").performTextReplacement("12345")
        click("دریافت کد تأیید")
        waitFor("شماره را با ۰۹ وارد کن")
        assertTrue(ApiStandIn.requests.none { it.startsWith("POST /auth/otp") })

        // A +98 prefix written in Persian digits still normalizes to 09121234567, as the final
        // check on the verify body confirms.
        field("شماره موبایل").performTextReplacement("+۹۸۹۱۲۱۲۳۴۵۶۷")
        click("دریافت کد تأیید")
        waitFor("0912•••4567")
        waitFor("تا 2 دقیقه اعتبار دارد")
        // The resend button starts disabled and shows the remaining time.
        rule.onNodeWithText("ارسال دوباره تا 1 دقیقه").assertIsNotEnabled()
        // Advances the main looper one second at a time, so the countdown ticks once per second.
        // After OTP_RESEND_S ticks, resend is enabled.
        repeat(ApiStandIn.OTP_RESEND_S) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }
        rule.onNodeWithText("ارسال دوباره کد").assertIsEnabled()

        // The stand-in's own clock has not moved: its 429 restarts the countdown from Retry-After.
        val code = ApiStandIn.lastOtp(mobile)!!
        click("ارسال دوباره کد")
        waitFor("برای کد تازه کمی صبر کن.")
        rule.onNode(hasText("ارسال دوباره تا", substring = true)).assertIsNotEnabled()

        // Picks a six-digit code that cannot equal the real one, so the wrong-code error is
        // certain.
        field("کد ۶ رقمی").performTextReplacement(if (code == "000000") "111111" else "000000")
        click("تأیید و ادامه")
        waitFor("این کد درست نیست.")
        // The earlier code is still the valid one, because the throttled resend issued no new
        // code.
        enterCodeAndWaitForHome(code)
        assertEquals("09121234567", ApiStandIn.lastBody("POST", "/auth/otp/verify")!!.getString("mobile"))
    }

    @Test
    fun signUpWithNationalCodeAndPersianBirthDate() {
        // Another mobile already holds national code 0084575948, so using that code for this
        // mobile is later refused.
        ApiStandIn.addUser("09351234567", nationalCode = "0084575948")
        ActivityScenario.launch(MainActivity::class.java)
        waitFor("دریافت کد تأیید")
        field("شماره موبایل").performTextReplacement(mobile)
        click("دریافت کد تأیید")
        waitFor("فقط یک قدم مانده.")
        // 0012345678 differs from the valid 0012345679 only in its check digit, so the local check
        // rejects it.
        field("کد ملی").performTextReplacement("0012345678")
        scrollClick("ادامه و دریافت کد")
        waitFor("کد ملی باید ۱۰ رقم باشد")
        // This national code is valid locally, so the form moves on to ask for the missing birth
        // date.
        field("کد ملی").performTextReplacement("0084575948")
        scrollClick("ادامه و دریافت کد")
        waitFor("تاریخ تولدت را از تقویم شمسی انتخاب کن.")

        // Future days of this year are disabled; Esfand 29 is one unless today is that late. Under
        // Robolectric today is 1348/10/11 (its clock starts in 1970), so the date is 1340/01/15.
        val today = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tehran"), ULocale("fa_IR@calendar=persian"))
        scrollClick("روز، ماه و سال تولدت را انتخاب کن")
        field("سال").performTextReplacement(today.get(Calendar.YEAR).toString())
        click("فروردین")
        scrollClick("اسفند")
        // Calendar.MONTH is zero-based, so 11 is Esfand.
        if (today.get(Calendar.MONTH) < 11 || today.get(Calendar.DAY_OF_MONTH) < 29) day("29").assertIsNotEnabled()
        // The year is typed in Persian digits, which the field accepts.
        field("سال").performTextReplacement("۱۳۴۰")
        click("اسفند")
        scrollClick("فروردین")
        day("15").performClick()
        // The chosen date is shown as year/month/day in ASCII digits.
        waitFor("1340/01/15")

        // A national code taken by another mobile sends the flow back to sign-up with its message.
        scrollClick("ادامه و دریافت کد")
        waitFor("0912•••4567")
        field("کد ۶ رقمی").performTextReplacement(ApiStandIn.lastOtp(mobile)!!)
        click("تأیید و ادامه")
        waitFor("این شماره موبایل با کد ملی واردشده هم\u200cخوانی ندارد.")
        // The code is typed in Persian digits and is sent as 0012345679, as the final assertion
        // shows.
        field("کد ملی").performTextReplacement("۰۰۱۲۳۴۵۶۷۹")
        scrollClick("ادامه و دریافت کد")
        waitFor("0912•••4567")
        enterCodeAndWaitForHome()
        val body = ApiStandIn.lastBody("POST", "/auth/otp/verify")!!
        // The birth date goes out as eight digits, yyyyMMdd.
        assertEquals(listOf("signup", "0012345679", "13400115"), listOf("purpose", "national_code", "birth_date").map(body::getString))
    }

    @Test
    fun mfaAtSignIn() {
        ApiStandIn.addUser(mobile)
        // Enables TOTP for the user through the repository while a real session exists, then
        // clears that session so the app starts signed out.
        container.sessionStore.save(ApiStandIn.issueSession(mobile).toAuthSession())
        runBlocking { container.authRepository.confirmMfa(ApiStandIn.totp(container.authRepository.beginMfaSetup().secret)) }
        container.sessionStore.clear()

        requestCode()
        field("کد ۶ رقمی").performTextReplacement(ApiStandIn.lastOtp(mobile)!!)
        click("تأیید و ادامه")
        waitFor("کد Authenticator را وارد کن")
        // A correct OTP alone does not sign in: no access token is stored until the second factor
        // passes.
        assertNull(container.sessionStore.accessToken)
        field("کد امنیتی").performTextReplacement(ApiStandIn.totp(ApiStandIn.mfaSecret(mobile)!!))
        click("تأیید و ورود امن")
        waitFor("خانه")
        assertNotNull(container.sessionStore.accessToken)
    }

    @Test
    fun smsConsentFillsTheCode() {
        ApiStandIn.addUser(mobile)
        val scenario = requestCode()
        val code = ApiStandIn.lastOtp(mobile)!!
        // Maps each ASCII digit to its Persian form by offset from '۰'; '7' becomes '۷'. This
        // checks that the app converts the digits back.
        val persian = code.map { '۰' + (it - '0') }.joinToString("")
        val consent = Intent("com.google.android.gms.auth.api.phone.ACTION_USER_CONSENT")
        // Plays the SMS Retriever broadcast with a success status and the consent intent. The
        // broadcast requires the retriever's send permission, as the real one does.
        scenario.onActivity { activity ->
            activity.sendBroadcast(
                Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                    .putExtra(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS))
                    .putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, consent),
                SmsRetriever.SEND_PERMISSION,
            )
            // Idling the looper lets the receiver run and start the consent activity, which is
            // peeked and checked next.
            shadowOf(Looper.getMainLooper()).idle()
            val started = shadowOf(activity).peekNextStartedActivityForResult()
            assertEquals(consent.action, started.intent.action)
            // Delivers the result a user's approval would bring: an SMS text whose code is written
            // in Persian digits.
            shadowOf(activity).receiveResult(
                started.intent,
                Activity.RESULT_OK,
                Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "کد ورود شما: $persian"),
            )
        }
        // The OTP field must end up holding the code in ASCII digits.
        rule.waitUntil(10_000) { rule.onAllNodes(hasSetTextAction() and hasText(code)).fetchSemanticsNodes().isNotEmpty() }
        click("تأیید و ادامه")
        waitFor("خانه")
    }

    @Test
    fun sessionRefreshExpiryAndSuspension() {
        ApiStandIn.addUser(mobile)
        container.sessionStore.save(ApiStandIn.issueSession(mobile).toAuthSession())
        ApiStandIn.expireAccessTokens()
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor("خانه")
            // One refresh and two /auth/me calls show the sequence: the first call is rejected,
            // the token is refreshed, and the retry succeeds.
            assertEquals(1, ApiStandIn.requests.count { it == "POST /auth/refresh" })
            assertEquals(2, ApiStandIn.requests.count { it == "GET /auth/me" })

            // A refused refresh clears the session and returns to sign-in.
            ApiStandIn.expireAccessTokens()
            ApiStandIn.failNext("POST", "/auth/refresh", 401)
            // Opening this tab makes an authenticated request with the expired token, which
            // triggers the refused refresh.
            click("ولت")
            waitFor("دریافت کد تأیید")
            // A refused refresh removes the refresh token as well, not just the access token.
            assertNull(container.sessionStore.refreshToken)
        }

        container.sessionStore.save(ApiStandIn.issueSession(mobile).toAuthSession())
        ApiStandIn.suspend(mobile, "حسابت موقتاً مسدود شده است.")
        ActivityScenario.launch(MainActivity::class.java)
        waitFor("حسابت موقتاً مسدود شده است.")
        // The suspension message shows on the sign-in screen, the form stays usable, and the
        // session is dropped.
        rule.onNodeWithText("دریافت کد تأیید").assertIsEnabled()
        assertNull(container.sessionStore.accessToken)
    }
}
