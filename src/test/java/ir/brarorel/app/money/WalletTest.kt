package ir.brarorel.app.money

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import ir.brarorel.app.auth.resumeComposeUiDispatcher
import ir.brarorel.app.ui.screens.dashboard.formatToman
import ir.brarorel.stubs.ApiStandIn
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The wallet tab of MainActivity against the stand-in's GET /wallet. */
@RunWith(AndroidJUnit4::class)
class WalletTest {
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

    /**
     * Placeholder text the wallet shows instead of a figure it cannot compute.
     */
    private val UNKNOWN = "فعلاً قابل‌محاسبه نیست"

    /** A text in the same card as another text. */
    private fun inCard(other: String, text: String) = hasText(text) and hasAnySibling(hasText(other))

    @Test
    fun showsSnapshotPositionsAndPlaceholdersForUnknownFigures() {
        ApiStandIn.addGoal(MOBILE, "گوشی", 10_000_000, fundedToman = 3_000_000)
        // A gold-only goal, so its value depends only on the gold quote, which is removed below.
        ApiStandIn.addGoal(MOBILE, "گردنبند", 8_000_000, fundedToman = 2_000_000, strategy = "gold", tetherShare = 0)
        // No funded amount, so this goal should not appear as a position.
        ApiStandIn.addGoal(MOBILE, "برنامه خالی", 8_000_000)
        // Tether rose since the goals started; gold has no quote, so its value is unknown.
        ApiStandIn.setQuote("tether", 100_000)
        ApiStandIn.setQuote("gold18k", null)
        launchSignedIn()
        rule.openTab("ولت")

        // This status text appearing means the snapshot has loaded.
        rule.waitForText("هنوز قابل‌تأیید نیست")
        rule.scrollTo("ارزش روز سرمایه‌گذاری")
        // 5,000,000 is the funded 3,000,000 plus 2,000,000; the unfunded goal adds nothing.
        rule.onNode(inCard("جمع خرید ثبت‌شده در هدف‌ها", "${formatToman(5_000_000)} تومان")).assertExists()
        // The total lacks a market value (gold has none), so it shows the placeholder, not 0.
        rule.onNode(inCard("ارزش روز سرمایه‌گذاری", UNKNOWN)).assertExists()
        rule.scrollTo("گوشی")
        rule.onNode(inCard("گوشی", "تتر")).assertExists()
        rule.onNode(inCard("گوشی", "${formatToman(3_000_000)} تومان")).assertExists()
        // The current value scales the funded amount by 100,000 / 93,500 using Long arithmetic:
        // 300,000,000,000 / 93,500 truncates to 3,208,556.
        rule.onNode(inCard("گوشی", "${formatToman(3_000_000L * 100_000 / 93_500)} تومان")).assertExists()
        rule.scrollTo("گردنبند")
        rule.onNode(inCard("گردنبند", "طلا")).assertExists()
        rule.onNode(inCard("گردنبند", UNKNOWN)).assertExists()
        // The unfunded goal holds no position.
        rule.onNode(hasText("برنامه خالی")).assertDoesNotExist()
    }

    @Test
    fun failedRefreshShowsErrorAndRetryReloadsThenGoalsLinkOpensGoals() {
        launchSignedIn()
        rule.openTab("ولت")
        rule.scrollTo("هنوز خرید تکمیل‌شده‌ای ثبت نشده")
        rule.waitForIdle()
        // Counts the loads so far, since the tab may fetch more than once before the test acts.
        val loads = ApiStandIn.requests.count { it == "GET /wallet" }

        ApiStandIn.failNext("GET", "/wallet", message = "ولت فعلاً در دسترس نیست.")
        rule.scrollAndClick("به‌روزرسانی موجودی")
        rule.waitForText("ولت فعلاً در دسترس نیست.")
        // A failed load leaves no earlier snapshot next to the error.
        rule.onNode(hasText("هنوز قابل‌تأیید نیست")).assertDoesNotExist()
        rule.scrollAndClick("دوباره تلاش کن")
        rule.scrollTo("هنوز خرید تکمیل‌شده‌ای ثبت نشده")
        rule.onNode(hasText("ولت فعلاً در دسترس نیست.")).assertDoesNotExist()
        // Two more loads: the failed refresh and the successful retry.
        assertEquals(loads + 2, ApiStandIn.requests.count { it == "GET /wallet" })
        rule.scrollAndClick("رفتن به هدف‌ها ←")
        rule.waitForText("هدف‌های من")
    }
}
