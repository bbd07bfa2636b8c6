// The start command's runner: the host's part only (API stand-in up, MainActivity launched under
// Robolectric, first screen printed). Run with:
//   mvn -o -B test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false
package ir.brarorel.stubs

import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import ir.brarorel.app.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RunApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun run() {
        ApiStandIn.start()
        ActivityScenario.launch(MainActivity::class.java).use {
            // The splash is the brand header over an endless spinner; the first screen after it
            // shows text and no spinner.
            compose.waitUntil(timeoutMillis = 10_000) {
                compose.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate), useUnmergedTree = true).fetchSemanticsNodes().isEmpty() &&
                    compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
            }
            println(compose.onRoot(useUnmergedTree = true).printToString())
        }
    }
}
