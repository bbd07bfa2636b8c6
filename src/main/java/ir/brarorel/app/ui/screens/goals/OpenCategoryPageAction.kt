/*
 * Opens the category's url with an ACTION_VIEW intent when invoked, so the system chooses which
 * app shows it.
 */
package ir.brarorel.app.ui.screens.goals

import android.content.Context
import android.content.Intent
import android.net.Uri
import ir.brarorel.app.domain.GoalCategory

internal class OpenCategoryPageAction(
    private val context: Context,
    private val category: GoalCategory,
) : () -> Unit {
    override fun invoke() {
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(category.url)))
                    }
}
