package ir.brarorel.app.money

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import ir.brarorel.app.auth.resumeComposeUiDispatcher
import ir.brarorel.app.ui.screens.dashboard.formatToman
import ir.brarorel.stubs.ApiStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Redemption of a reached goal, reached from the goals tab of MainActivity. */
@RunWith(AndroidJUnit4::class)
class RedemptionTest {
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
    fun reachedGoalRequestsRedemptionToTheDefaultIban() {
        // A second, non-default IBAN is added first, so choosing the default is not the same as
        // choosing the first one stored.
        ApiStandIn.addIban(MOBILE, "IR120170000000000000000002", "حساب دوم")
        val iban = ApiStandIn.addIban(MOBILE, IBAN, "حساب اصلی", isDefault = true)
        val id = ApiStandIn.addGoal(MOBILE, "سفر", 5_000_000, status = "goal_reached", fundedToman = 5_000_000)
        // Without a tether quote the stand-in redeems the funded amount.
        ApiStandIn.setQuote("tether", null)
        launchSignedIn()
        rule.openGoal("سفر")

        // The default account's label showing means the IBAN list has loaded before confirm is
        // pressed.
        rule.waitForText("حساب اصلی")
        rule.scrollAndClick("تأیید تبدیل به ریال و واریز")
        rule.waitForText("وضعیت: دارایی در صف فروش")
        assertEquals(iban, ApiStandIn.lastBody("PUT", "/goals/$id/iban")!!.getLong("iban_id"))
        // Net 4,950,000 is the funded 5,000,000 less the 50,000 fee checked next, which is one
        // percent.
        rule.scrollTo("خالص انتقالی به حساب: ${formatToman(4_950_000)} تومان")
        rule.waitForText("کارمزد: ${formatToman(50_000)} تومان")
        // Once requested, the confirm button is gone.
        assertTrue(rule.onAllNodes(hasText("تأیید تبدیل به ریال و واریز")).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun withoutAnIbanConfirmShowsItsErrorAndSendsNothing() {
        val id = ApiStandIn.addGoal(MOBILE, "سفر", 5_000_000, status = "goal_reached", fundedToman = 5_000_000)
        launchSignedIn()
        rule.openGoal("سفر")

        // This hint appears when the user has no IBAN; it is waited for so the screen has settled
        // before confirm.
        rule.waitForText("از «حساب من» یک شبای متعلق به خودت اضافه کن.")
        rule.scrollAndClick("تأیید تبدیل به ریال و واریز")
        rule.waitForText("اول یک شماره شبا انتخاب کن.")
        // Neither attaching an IBAN nor requesting redemption was sent, so the missing choice is
        // stopped on the device.
        assertTrue(ApiStandIn.requests.none { it.startsWith("PUT /goals/$id/iban") || it.startsWith("POST /goals/$id/redemption") })
    }
}
