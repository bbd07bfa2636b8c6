/*
 * Wraps a text button as a lazy-list item so it can be added to a list directly; pressing it calls
 * the supplied onAllGoals callback.
 */
package ir.brarorel.app.ui.screens.dashboard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

internal class AllGoalsButtonItem(
    private val onAllGoals: () -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        TextButton(onClick = onAllGoals) { Text("همه هدف‌ها") }
    }
}
