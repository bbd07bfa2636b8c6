/*
 * Turns a per-goal key function into an index-based one over items.
 */
package ir.brarorel.app.ui.screens.dashboard

import ir.brarorel.app.data.goal.Goal

internal class GoalItemKey(
    private val key: (Goal) -> Any,
    private val items: List<Goal>
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
