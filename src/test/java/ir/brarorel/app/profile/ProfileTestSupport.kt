package ir.brarorel.app.profile

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import ir.brarorel.app.MainActivity
import ir.brarorel.app.SNBLApplication
import ir.brarorel.app.data.network.toAuthSession
import ir.brarorel.stubs.ApiStandIn

/**
 * A different number from the money package's, since each package keeps its own constants.
 */
internal const val MOBILE = "09351234567"
/**
 * Text of the sign-in screen, used to detect that a session ended.
 */
internal const val SIGN_IN = "با شماره موبایلت شروع کن."

internal val app get() = ApplicationProvider.getApplicationContext<SNBLApplication>()

/**
 * A list rather than one slot, so a test that launches twice still has both closed.
 */
private val launched = mutableListOf<ActivityScenario<MainActivity>>()

/** Closes the activities launchOn started, so none is left composing into the next test. */
internal fun closeActivities() = launched.onEach { it.close() }.clear()

/** Starts MainActivity signed in as MOBILE (added by the test), past the guide, on this tab. */
internal fun ComposeTestRule.launchOn(tab: String): ActivityScenario<MainActivity> {
    // The session is saved before launch, so MainActivity opens signed in.
    app.container.sessionStore.save(ApiStandIn.issueSession(MOBILE).toAuthSession())
    app.container.onboardingPreference.markCompleted()
    val scenario = ActivityScenario.launch(MainActivity::class.java).also { launched += it }
    // The Selected key separates the tab item from other text carrying the tab's name.
    val item = hasText(tab) and SemanticsMatcher.keyIsDefined(SemanticsProperties.Selected)
    waitUntil(timeoutMillis = 10_000) { onAllNodes(item).fetchSemanticsNodes().isNotEmpty() }
    onNode(item).performClick()
    return scenario
}

/**
 * With substring true, any node whose text contains the given text matches.
 */
internal fun ComposeTestRule.waitFor(text: String, substring: Boolean = false) = waitUntil(timeoutMillis = 10_000) {
    onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty()
}

internal fun ComposeTestRule.waitForRequest(request: String) =
    waitUntil(timeoutMillis = 10_000) { ApiStandIn.requests.any { it.startsWith(request) } }

/** Scrolls the first scrollable container to the first node with this text and clicks it. */
internal fun ComposeTestRule.scrollAndClick(text: String) {
    waitUntil(timeoutMillis = 10_000) {
        // Unlike the money version, this only asks the first scrollable container to scroll, so
        // the target must live in that list.
        runCatching { onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text)) }.isSuccess
    }
    onAllNodes(hasText(text)).onFirst().performClick()
}
