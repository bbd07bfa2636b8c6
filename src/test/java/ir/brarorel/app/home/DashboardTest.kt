package ir.brarorel.app.home

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import ir.brarorel.app.MainActivity
import ir.brarorel.app.auth.resumeComposeUiDispatcher
import ir.brarorel.app.ui.screens.dashboard.formatToman
import ir.brarorel.stubs.ApiStandIn
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The home dashboard and opening goals from it and from the goals tab, from MainActivity. */
// A tall screen keeps every dashboard row composed, so no test has to scroll the lists.
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1800dp")
class DashboardTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private var scenario: ActivityScenario<MainActivity>? = null

    @Before
    fun startServer() {
        resumeComposeUiDispatcher()
        ApiStandIn.start()
        ApiStandIn.reset()
    }

    @After
    fun closeActivity() {
        scenario?.close()
    }

    @Test
    fun showsNameQuotesAndGoalsAndOpensAGoal() {
        ApiStandIn.addUser(MOBILE, firstName = "سارا")
        // The paid goal is fully funded, but only the open goal's 3,000,000 shows as recorded
        // funding.
        ApiStandIn.addGoal(MOBILE, "تسویه‌شده", 1_000_000, status = "paid", fundedToman = 1_000_000)
        val id = ApiStandIn.addGoal(MOBILE, "دوربین", 12_000_000, fundedToman = 3_000_000)
        // A null quote for gold18k is shown as "ناموجود", which is checked below.
        ApiStandIn.setQuote("gold18k", null)
        signIn()
        scenario = ActivityScenario.launch(MainActivity::class.java)

        rule.waitForText("سلام سارا")
        rule.waitForText(formatToman(93_500))
        rule.onNodeWithText("ناموجود").assertExists()
        // The featured goal is the last one added; the summary counts both goals but records
        // only the open one's funding.
        rule.waitForText("مسیر «دوربین»")
        rule.waitForText("${formatToman(3_000_000)} تومان")
        rule.onNodeWithText("دوربین").performClick()
        // Opening an active goal loads the bank list for direct debit together with the goal
        // itself.
        rule.waitForRequest("GET /direct-debit/banks")
        rule.waitForRequest("GET /goals/$id")
    }

    @Test
    fun growthPathFailureRetriesWithAForcedVisit() {
        ApiStandIn.addUser(MOBILE)
        // Only the first visit call fails, so the card shows its error and the retry can succeed.
        ApiStandIn.failNext("POST", "/engagement/visit")
        signIn()
        scenario = ActivityScenario.launch(MainActivity::class.java)

        rule.waitForText("فعلاً نتوانستیم قدم امروز را تازه کنیم.")
        rule.onNodeWithText("تلاش دوباره").performClick()
        rule.waitForText("مسیر سُنبی · دانه‌ی آرزو")
        rule.onNodeWithText("اولین هدفم را بسازم ←").assertExists()
        // Exactly two visits are made: the failed one and the one the retry button forces.
        assertEquals(2, ApiStandIn.requests.count { it == "POST /engagement/visit" })
    }

    @Test
    fun reachedGoalOpensRedemptionFromTheGoalsList() {
        ApiStandIn.addUser(MOBILE)
        val id = ApiStandIn.addGoal(MOBILE, "سفر", 5_000_000, status = "goal_reached", fundedToman = 5_000_000)
        signIn()
        scenario = ActivityScenario.launch(MainActivity::class.java)

        // Even the goal count is written with formatToman, so it shows in the same digits as
        // amounts.
        rule.waitForText("تعداد همه هدف‌ها: ${formatToman(1)}")
        rule.onNodeWithText("دیدن همه هدف‌ها").performClick()
        rule.waitForText("همه برنامه‌هایت برای رسیدن به خرید")
        rule.onNodeWithText("سفر").performClick()
        rule.waitForRequest("GET /goals/$id/redemption")
        // A reached goal opens its redemption screen directly and never fetches the bank list.
        assertEquals(0, ApiStandIn.requests.count { it == "GET /direct-debit/banks" })
    }
}
