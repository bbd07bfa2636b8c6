/*
 * A lazy-list item that draws the goals section heading: a fixed bold label in Leaf400, then a
 * title chosen from the view model's availability flag and from hasGoals.
 */
package ir.brarorel.app.ui.screens.dashboard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import ir.brarorel.app.ui.theme.Leaf400

internal class GoalsHeaderItem(
    private val viewModel: DashboardViewModel,
    private val hasGoals: Boolean,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Text(
            "هدف‌های من",
            color = Leaf400,
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.Bold
        )
        Text(
            when {
                // Availability is checked first, so a failed load shows its own message even when
                // hasGoals is true.
                !viewModel.goalsAvailable -> "دریافت هدف‌ها کامل نشد"
                hasGoals -> "برنامه‌های رسیدن به خرید"
                else -> "هنوز هدفی نداری"
            },
            style = MaterialTheme.typography.titleLarge
        )
    }
}
