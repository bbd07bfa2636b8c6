/*
 * Turns a per-goal content-type function into an index-based one by looking each index up in
 * items.
 */
package ir.brarorel.app.ui.screens.dashboard

import ir.brarorel.app.data.goal.Goal

internal class GoalItemContentType(
    private val contentType: (Goal) -> Any?,
    private val items: List<Goal>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
