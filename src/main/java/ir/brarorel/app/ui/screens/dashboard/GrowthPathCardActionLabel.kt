package ir.brarorel.app.ui.screens.dashboard

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ir.brarorel.app.domain.engagement.GrowthPathCopy

/**
 * Content of the growth path card's action text button: the action label
 * followed by an arrow.
 */
class GrowthPathCardActionLabel(private val copy: GrowthPathCopy) {
    /**
     * The RowScope receiver means this can only be invoked inside a row-scoped content lambda,
     * such as a button's.
     */
    @Composable
    operator fun RowScope.invoke() {
        // The arrow is a fixed character appended to the label inside one Text.
        Text("${copy.actionLabel} ←")
    }
}
