package ir.brarorel.app.domain

import ir.brarorel.app.data.goal.Goal
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * The funded amount in toman, with actual and expected progress as whole percents.
 */
data class GoalProgress(
    val fundedToman: Long,
    val percent: Int,
    val expectedPercent: Int,
    val pace: GoalPace,
)

/**
 * Statuses of goals whose money is being paid out or already has been; they are no longer open.
 */
private val closedGoalStatuses = setOf("redemption_requested", "payout_processing", "paid")

/**
 * Actual progress is the funded share of the target (above 100 when overfunded). Expected progress
 * is the share of the goal's time, counted in days from the createdAt date (its yyyy-MM-dd prefix)
 * over durationMonths × 30 + durationDays, kept within 0..100; an unreadable date counts as today.
 *
 * Pace allows one instalment's worth of slack either way, so paying at the start of a period is on
 * track rather than ahead: AHEAD only beyond it, BEHIND only below it. A goal with nothing funded
 * that is not behind has NOT_STARTED, and a reached target or a goal past goal_reached is FINISHED.
 */
fun goalProgress(goal: Goal, nowMillis: Long = System.currentTimeMillis()): GoalProgress {
    val funded = goal.fundedToman.coerceAtLeast(0L)
    val percent = if (goal.targetToman > 0L) (funded * 100 / goal.targetToman).toInt() else 0
    val totalDays = goal.durationMonths * 30L + goal.durationDays
    val createdMillis = runCatching {
        SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
            .parse(goal.createdAt.take(10)).time
    }.getOrDefault(nowMillis)
    val elapsedDays = (nowMillis - createdMillis) / 86_400_000L
    val expected = if (totalDays > 0L) (elapsedDays * 100 / totalDays).coerceIn(0L, 100L).toInt() else 100
    val slack = if (goal.targetToman > 0L) goal.contributionToman * 100 / goal.targetToman else 0L
    val pace = when {
        goal.status == "goal_reached" || goal.status in closedGoalStatuses ||
            (goal.targetToman > 0L && funded >= goal.targetToman) -> GoalPace.FINISHED
        expected - percent > slack -> GoalPace.BEHIND
        funded == 0L -> GoalPace.NOT_STARTED
        percent - expected > slack -> GoalPace.AHEAD
        else -> GoalPace.ON_TRACK
    }
    return GoalProgress(funded, percent, expected, pace)
}

/**
 * The funded toman of the open goals; goals being paid out or already paid are left out, so the
 * total is what is still recorded toward purchases.
 */
fun recordedPurchasesToman(goals: List<Goal>): Long =
    goals.filter { it.status !in closedGoalStatuses }.sumOf { goalProgress(it).fundedToman }
