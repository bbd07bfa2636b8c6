/*
 * A key function that identifies a goal in a list by its id.
 */
package ir.brarorel.app.ui.screens.dashboard

import ir.brarorel.app.data.goal.Goal

internal object GoalIdKey : (Goal) -> Long {
    override fun invoke(goal: Goal) = goal.id
}
