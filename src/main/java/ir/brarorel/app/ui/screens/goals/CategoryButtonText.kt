/*
 * Builds a row button's label from the category title, as a RowScope composable.
 */
package ir.brarorel.app.ui.screens.goals

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ir.brarorel.app.domain.GoalCategory

internal class CategoryButtonText(private val category: GoalCategory) {
    @Composable
    operator fun RowScope.invoke() {
                        Text("دیدن کالاهای ${category.title} در باجت\u200cمارکت ↗")
                    }
}
