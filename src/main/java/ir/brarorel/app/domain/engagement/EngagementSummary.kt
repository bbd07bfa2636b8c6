/*
 * Immutable snapshot of streak counts, weekly activity and goal, milestone, stage and next-action
 * fields; as a data class it compares by value and supports copy.
 */
package ir.brarorel.app.domain.engagement

/**
 * featuredGoal defaults to null, so a summary can be built without naming any goal.
 */
data class EngagementSummary(
    val currentStreakDays: Int,
    val longestStreakDays: Int,
    val activeDays: Int,
    val weeklyActiveDays: Int,
    val weeklyGoalDays: Int,
    val weekActivity: List<Boolean>,
    val weekdayLabels: List<String>,
    val nextMilestoneDays: Int,
    val firstVisitToday: Boolean,
    val visitedToday: Boolean,
    val growthStage: String,
    val nextAction: String,
    val featuredGoal: GoalJourney? = null,
)
