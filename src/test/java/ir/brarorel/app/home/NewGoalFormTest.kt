package ir.brarorel.app.home

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import ir.brarorel.app.MainActivity
import ir.brarorel.app.auth.resumeComposeUiDispatcher
import ir.brarorel.stubs.ApiStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The new-goal form, opened from the dashboard's growth path, from MainActivity. */
// A tall screen keeps every dashboard row composed, so no test has to scroll the lists.
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1800dp")
class NewGoalFormTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun openForm() {
        resumeComposeUiDispatcher()
        ApiStandIn.start()
        ApiStandIn.reset()
        ApiStandIn.addUser(MOBILE)
        signIn()
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // A user with no goals gets this call to action on the growth path.
        rule.waitForText("اولین هدفم را بسازم ←")
        rule.onNodeWithText("اولین هدفم را بسازم ←").performClick()
        rule.waitForText("هدف جدید")
    }

    @After
    fun closeActivity() {
        scenario.close()
    }

    private fun type(label: String, text: String) =
        rule.onNode(hasSetTextAction() and hasText(label)).performScrollTo().performTextInput(text)

    private fun tap(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    private fun fill(productUrl: String) {
        tap("کالای دیجیتال")
        type("نام کالا", "لپ‌تاپ")
        type("لینک کالا (اختیاری)", productUrl)
        // The price is typed in Persian digits and is sent as 24,000,000, as asserted below.
        type("قیمت کالا (تومان)", "۲۴۰۰۰۰۰۰")
        tap("شش ماه")
    }

    @Test
    fun createsTheGoalAndOpensItsDirectDebit() {
        fill("https://goalshop.example/p/42")
        // The mixed tether and gold choice is sent as "balanced" with a tether share of 50.
        tap("ترکیبی تتر و طلا")
        tap("ساخت هدف")

        // After the goal is created, the app goes on to direct debit, which loads the bank list.
        rule.waitForRequest("GET /direct-debit/banks")
        val sent = ApiStandIn.lastBody("POST", "/goals")!!
        assertEquals("لپ‌تاپ", sent.getString("name"))
        assertEquals("digital", sent.getString("category"))
        assertEquals("https://goalshop.example/p/42", sent.getString("product_url"))
        assertEquals(24_000_000L, sent.getLong("target_toman"))
        assertEquals(6, sent.getInt("duration_months"))
        // The untouched contribution is the suggestion: the target over six monthly payments.
        assertEquals(4_000_000L, sent.getLong("contribution_toman"))
        assertEquals("monthly", sent.getString("frequency"))
        assertEquals("balanced", sent.getString("strategy"))
        assertEquals(50, sent.getInt("tether_share"))

        // The form left the back stack, so back returns home; the goals tab lists the new goal.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.waitFor(hasText("هدف‌ها") and SemanticsMatcher.keyIsDefined(SemanticsProperties.Selected))
        rule.onNode(hasText("هدف‌ها") and SemanticsMatcher.keyIsDefined(SemanticsProperties.Selected)).performClick()
        rule.waitForText("لپ‌تاپ")
    }

    @Test
    fun invalidFormShowsItsErrorAndSendsNothing() {
        // An empty form is refused with one combined message naming every required field.
        tap("ساخت هدف")
        rule.waitForText("دسته، نام کالا، قیمت و مبلغ هر نوبت را کامل و درست وارد کن.")

        // A plain http link fails the link rule even when every other field is valid.
        fill("http://goalshop.example/p/42")
        tap("ساخت هدف")
        rule.waitForText("لینک کالا باید از سایت امن باجت‌مارکت باشد.")
        // Neither rejected attempt sent a POST /goals.
        assertFalse(ApiStandIn.requests.any { it.startsWith("POST /goals") })
    }
}
