package ir.brarorel.app.home

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ApplicationProvider
import ir.brarorel.app.SNBLApplication
import ir.brarorel.app.data.network.toAuthSession
import ir.brarorel.stubs.ApiStandIn

internal const val MOBILE = "09121234567"

/**
 * This is a getter because Robolectric gives each test a fresh application.
 */
internal val app get() = ApplicationProvider.getApplicationContext<SNBLApplication>()

/** Saves a stand-in session for MOBILE and skips the guide, as a returning user. */
internal fun signIn() {
    app.container.sessionStore.save(ApiStandIn.issueSession(MOBILE).toAuthSession())
    app.container.onboardingPreference.markCompleted()
}

/**
 * Polls until at least one node matches the matcher; after ten seconds it fails.
 */
internal fun ComposeTestRule.waitFor(matcher: SemanticsMatcher) =
    waitUntil(timeoutMillis = 10_000) { onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

internal fun ComposeTestRule.waitForText(text: String) = waitFor(hasText(text))

/** Waits for the app to send a request; fetching the tree keeps the main looper running meanwhile. */
internal fun ComposeTestRule.waitForRequest(request: String) =
    waitUntil(timeoutMillis = 10_000) {
        onAllNodes(isRoot()).fetchSemanticsNodes()
        // Prefix match, so "GET /goals/5" also matches "GET /goals/5/redemption".
        ApiStandIn.requests.any { it.startsWith(request) }
    }
