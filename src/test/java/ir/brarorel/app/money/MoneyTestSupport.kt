package ir.brarorel.app.money

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import ir.brarorel.app.MainActivity
import ir.brarorel.app.SNBLApplication
import ir.brarorel.app.data.network.toAuthSession
import ir.brarorel.stubs.ApiStandIn

internal const val MOBILE = "09127654321"
/**
 * IR followed by 24 digits, the length the profile screen's IBAN rule expects.
 */
internal const val IBAN = "IR120120000000000000000001"

internal val app get() = ApplicationProvider.getApplicationContext<SNBLApplication>()

/**
 * Holds one scenario at a time; launching again without closing would overwrite the reference and
 * leave the earlier activity open.
 */
private var launched: ActivityScenario<MainActivity>? = null

/** Starts MainActivity signed in as MOBILE (a user the test has added), past the guide. */
internal fun launchSignedIn() {
    // The session and the guide flag are written before launch, so MainActivity opens straight on
    // the signed-in tabs.
    app.container.sessionStore.save(ApiStandIn.issueSession(MOBILE).toAuthSession())
    app.container.onboardingPreference.markCompleted()
    launched = ActivityScenario.launch(MainActivity::class.java)
}

/** Closes the activity a test started, so its screen does not run on into the next test. */
internal fun closeLaunched() {
    launched?.close()
    launched = null
}

internal fun ComposeTestRule.waitForText(text: String) = waitUntil(timeoutMillis = 10_000) {
    onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
}

/**
 * Matches by prefix, so a request with a query string or a longer path under the same prefix also
 * counts.
 */
internal fun ComposeTestRule.waitForRequest(request: String) =
    waitUntil(timeoutMillis = 10_000) { ApiStandIn.requests.any { it.startsWith(request) } }

/** Clicks the bottom-bar tab with this label. */
internal fun ComposeTestRule.openTab(label: String) {
    // Requiring the Selected key narrows the match to the tab item, since a heading with the same
    // label has no selection state.
    val tab = hasText(label) and SemanticsMatcher.keyIsDefined(SemanticsProperties.Selected)
    waitUntil(timeoutMillis = 10_000) { onAllNodes(tab).fetchSemanticsNodes().isNotEmpty() }
    onNode(tab).performClick()
}

/**
 * Brings a node with this text into view, waiting for it to load: a composed node scrolls its
 * container; otherwise the screen's lazy list scrolls to it.
 */
internal fun ComposeTestRule.scrollTo(text: String) = waitUntil(timeoutMillis = 10_000) {
    // The first attempt fails when no node with the text is composed yet, for example an unloaded
    // lazy-list item. The second then asks the first scrollable list to bring it in. waitUntil
    // retries both until either succeeds.
    runCatching { onAllNodes(hasText(text)).onFirst().performScrollTo() }.isSuccess ||
        runCatching { onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text)) }.isSuccess
}

internal fun ComposeTestRule.scrollAndClick(text: String) {
    scrollTo(text)
    // Several nodes can share the text; the first match is clicked.
    onAllNodes(hasText(text)).onFirst().performClick()
}

/** Opens a goal from the goals tab; the app picks direct debit or redemption by its status. */
internal fun ComposeTestRule.openGoal(name: String) {
    openTab("هدف‌ها")
    // Waiting for the goals heading ensures the list has loaded before scrolling to the goal.
    waitForText("هدف‌های من")
    scrollAndClick(name)
}
