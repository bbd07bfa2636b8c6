package ir.brarorel.app.domain

/**
 * The funded amount in toman, with actual and expected progress as whole percents.
 */
data class GoalProgress(
    val fundedToman: Long,
    val percent: Int,
    val expectedPercent: Int,
    val pace: GoalPace,
)
