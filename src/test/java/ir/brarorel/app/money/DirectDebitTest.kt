package ir.brarorel.app.money

import android.content.Intent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import ir.brarorel.app.auth.resumeComposeUiDispatcher
import ir.brarorel.stubs.ApiStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Direct debit for an open goal, reached from the goals tab of MainActivity. */
@RunWith(AndroidJUnit4::class)
class DirectDebitTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Before
    fun startServer() {
        resumeComposeUiDispatcher()
        ApiStandIn.start()
        ApiStandIn.reset()
        ApiStandIn.addUser(MOBILE)
    }

    @After
    fun closeApp() = closeLaunched()

    @Test
    fun mockModeRetriesAFailedLoadThenRegistersATrialMandate() {
        val id = ApiStandIn.addGoal(MOBILE, "لپ‌تاپ", 30_000_000)
        // Only the next GET of the bank list fails, which produces the temporary-error text; the
        // retry further down gets a normal answer.
        ApiStandIn.failNext("GET", "/direct-debit/banks")
        launchSignedIn()
        rule.openGoal("لپ‌تاپ")

        rule.waitForText("خطای موقت سرور؛ کمی بعد دوباره تلاش کن.")
        rule.scrollAndClick("دوباره تلاش کن")
        rule.scrollAndClick("ثبت برنامه آزمایشی")
        rule.waitForText("برنامه آزمایشی ثبت شد")
        // A trial mandate is sent without a bank and has no bank link to continue.
        assertFalse(ApiStandIn.lastBody("POST", "/goals/$id/mandate")!!.has("bank"))
        rule.onAllNodes(hasText("ادامه تأیید در بانک")).assertCountEquals(0)
        // No activity was started, so no bank page was opened for a trial mandate.
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun liveModeNeedsABankAndOpensTheBankLink() {
        // Set before launch, so the screen's first load already sees live mode.
        ApiStandIn.setDirectDebitMode("live")
        val id = ApiStandIn.addGoal(MOBILE, "دوچرخه", 20_000_000)
        launchSignedIn()
        rule.openGoal("دوچرخه")

        rule.scrollTo("رفتن به بانک و تأیید مجوز")
        // Also requiring a click action selects the button itself rather than another node
        // carrying the same label.
        val submit = rule.onNode(hasText("رفتن به بانک و تأیید مجوز") and hasClickAction())
        submit.assertIsNotEnabled()
        // Picking a bank enables submit; the request below carries the bank's code, saman, not its
        // shown label.
        rule.scrollAndClick("سامان")
        submit.assertIsEnabled().performClick()

        rule.waitForText("تأیید بانک مانده")
        assertEquals("saman", ApiStandIn.lastBody("POST", "/goals/$id/mandate")!!.getString("bank"))
        // nextStartedActivity removes the oldest recorded start from Robolectric's queue, so the
        // read at the end of the test sees only the second opening.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertTrue(opened.dataString!!.startsWith("https://saman.bank.test/"))
        // The pending mandate offers the same link again.
        rule.scrollAndClick("ادامه تأیید در بانک")
        assertEquals(opened.dataString, shadowOf(app).nextStartedActivity.dataString)
    }
}
