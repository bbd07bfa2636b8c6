/*
 * Drives MainActivity end to end through ActivityScenario while the app talks to the ApiStandIn
 * server. Each test starts with the server running and emptied. A test either walks the first-run
 * screens from an empty state or seeds a signed-in user before launch with signIn. All checks wait
 * on Compose semantics: screen texts, and the selected state of bottom-bar items. The waits poll
 * for up to ten seconds, which covers navigation that settles asynchronously.
 */
package ir.brarorel.app.shell

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.platform.app.InstrumentationRegistry
import ir.brarorel.app.MainActivity
import ir.brarorel.app.SNBLApplication
import ir.brarorel.app.auth.resumeComposeUiDispatcher
import ir.brarorel.app.data.network.toAuthSession
import ir.brarorel.stubs.ApiStandIn
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** App start, the onboarding guide and the signed-in shell, driven from MainActivity. */
@RunWith(AndroidJUnit4::class)
class AppShellTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<SNBLApplication>()

    @Before
    fun startServer() {
        resumeComposeUiDispatcher()
        // start returns at once when the server already runs, so calling it before every test is
        // harmless; reset then drops the users, sessions and request log left by earlier tests.
        ApiStandIn.start()
        ApiStandIn.reset()
    }

    /**
     * Polls until at least one node carries exactly this text; waitUntil throws once the 10 s
     * timeout passes, which fails the test.
     */
    private fun waitForText(text: String) =
        rule.waitUntil(timeoutMillis = 10_000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    // A bottom-bar item: its label with a selected state.
    private fun tab(label: String) = hasText(label) and SemanticsMatcher.keyIsDefined(SemanticsProperties.Selected)

    /**
     * The bottom-bar matcher alone also matches unselected items, because keyIsDefined only needs
     * the Selected property to exist; adding isSelected waits for this item to be the active one.
     */
    private fun waitForTab(label: String) = rule.waitUntil(timeoutMillis = 10_000) {
        rule.onAllNodes(tab(label) and isSelected()).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Seeds state directly instead of going through the sign-in screens: a server-side user, a
     * session the server issued and therefore accepts, and completed onboarding. Call it before
     * launching, since the start screen is chosen at launch.
     */
    private fun signIn() {
        ApiStandIn.addUser(MOBILE)
        app.container.sessionStore.save(ApiStandIn.issueSession(MOBILE).toAuthSession())
        app.container.onboardingPreference.markCompleted()
    }

    @Test
    fun freshInstallShowsGuideOnceThenSignIn() {
        val first = ActivityScenario.launch(MainActivity::class.java)
        waitForText(FIRST_SLIDE)
        // Three clicks walk the guide to its last slide, whose own button finishes it; waitForIdle
        // lets each slide change settle before the next click.
        repeat(3) {
            rule.onNodeWithText("ادامه").performClick()
            rule.waitForIdle()
        }
        waitForText("شروع کنیم")
        rule.onNodeWithText("شروع کنیم").performClick()
        waitForText(SIGN_IN)
        // Completion must be stored before the activity closes, because the second launch below
        // relies on it to skip the guide.
        assertTrue(app.container.onboardingPreference.hasCompleted())
        first.close()

        // A later start goes straight to sign-in; its guide button shows the guide again and
        // skipping it returns there.
        ActivityScenario.launch(MainActivity::class.java)
        waitForText(SIGN_IN)
        // assertDoesNotExist checks only the current tree and does not wait; it runs after the
        // sign-in text has appeared, so the start screen is already settled.
        rule.onNodeWithText(FIRST_SLIDE).assertDoesNotExist()
        rule.onNodeWithText("راهنمای ورود و ثبت‌نام").performClick()
        waitForText(FIRST_SLIDE)
        rule.onNodeWithText("رد کردن").performClick()
        waitForText(SIGN_IN)
    }

    @Test
    fun storedSessionOpensHomeAndTabsSwitch() {
        signIn()
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        waitForTab(HOME)
        // Each click is followed by a wait, because a tab's selection changes asynchronously.
        for (label in listOf("ولت", "هدف‌ها", TICKETS, "حساب من")) {
            rule.onNode(tab(label)).performClick()
            waitForTab(label)
        }
        // Back from the last tab returns to the home tab rather than closing the activity.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitForTab(HOME)
    }

    @Test
    fun pushLinkOpensTickets() {
        signIn()
        // The same push_url extra that PushJobTest reads from the notification's intent.
        val intent = Intent(app, MainActivity::class.java).putExtra("push_url", "/tickets")
        val scenario = ActivityScenario.launch<MainActivity>(intent)
        waitForTab(TICKETS)
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitForTab(HOME)
        // The same link again, delivered to the running activity.
        scenario.onActivity {
            // A copy of the launch intent goes to onNewIntent of the activity that is already
            // running, so this covers the running-activity path rather than a fresh launch.
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, Intent(intent))
        }
        waitForTab(TICKETS)
    }

    private companion object {
        const val MOBILE = "09121234567"
        /**
         * These must equal the displayed strings exactly, because hasText compares whole texts by
         * default.
         */
        const val FIRST_SLIDE = "برای آرزوت، اول آماده شو."
        const val SIGN_IN = "با شماره موبایلت شروع کن."
        const val HOME = "خانه"
        const val TICKETS = "پشتیبانی"
    }
}
