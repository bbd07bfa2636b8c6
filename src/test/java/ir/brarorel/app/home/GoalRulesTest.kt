/*
 * Unit tests of the pure goal rules: how progress and pace come from funding against elapsed time,
 * which goal statuses count toward the recorded total, and how the suggested contribution and
 * projection count payments per period. Every case uses a fixed clock in epoch milliseconds and
 * one goal builder, so the expected numbers can be worked by hand.
 */
package ir.brarorel.app.home

import ir.brarorel.app.data.goal.Goal
import ir.brarorel.app.domain.GoalPace
import ir.brarorel.app.domain.GoalProgress
import ir.brarorel.app.domain.GoalProjection
import ir.brarorel.app.domain.goalProgress
import ir.brarorel.app.domain.projectGoal
import ir.brarorel.app.domain.recordedPurchasesToman
import ir.brarorel.app.domain.suggestedContribution
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The goal rules behind the dashboard, the goals list and the new-goal form. */
class GoalRulesTest {
    /**
     * One day in milliseconds.
     */
    private val day = 86_400_000L
    // 2025-01-01T00:00Z; goals below are four months (120 days) long with 250,000 a month.
    private val start = 1_735_689_600_000L

    /**
     * Builds a goal for 1,000,000 over four months at 250,000 monthly. Only funding, status and
     * creation date vary.
     */
    private fun goal(funded: Long, status: String = "active", createdAt: String = "2025-01-01T10:00:00+03:30") = Goal(
        id = 1, name = "g", targetToman = 1_000_000, durationMonths = 4, contributionToman = 250_000,
        frequency = "monthly", strategy = "tether", tetherShare = 100, userIbanId = null, fundedToman = funded,
        reachedAt = null, status = status, createdAt = createdAt,
    )

    @Test
    fun goalProgressComparesFundingWithTimeAllowingOneInstalment() {
        assertEquals(GoalProgress(0, 0, 0, GoalPace.NOT_STARTED), goalProgress(goal(0), start))
        // Day 60 of 120 expects 50%; 25% is one instalment behind and still on track, 20% is not.
        assertEquals(GoalProgress(250_000, 25, 50, GoalPace.ON_TRACK), goalProgress(goal(250_000), start + 60 * day))
        assertEquals(GoalPace.BEHIND, goalProgress(goal(200_000), start + 60 * day).pace)
        assertEquals(GoalPace.BEHIND, goalProgress(goal(0), start + 60 * day).pace)
        // At day 30 of 120, 25% is expected; 90% funded is ahead.
        assertEquals(GoalProgress(900_000, 90, 25, GoalPace.AHEAD), goalProgress(goal(900_000), start + 30 * day))
        // Time past the end stays at 100%; a reached target or a paid-out goal is finished.
        assertEquals(GoalProgress(1_000_000, 100, 100, GoalPace.FINISHED), goalProgress(goal(1_000_000), start + 400 * day))
        assertEquals(GoalPace.FINISHED, goalProgress(goal(100_000, status = "paid"), start).pace)
        // An unreadable date counts as created now.
        assertEquals(0, goalProgress(goal(0, createdAt = ""), start + 60 * day).expectedPercent)
    }

    @Test
    fun recordedTotalCountsOpenGoalsOnly() {
        // Only active and goal_reached count, giving 100 + 200 = 300. Requested, processing and
        // paid-out goals are left out.
        val goals = listOf("active" to 100L, "goal_reached" to 200L, "redemption_requested" to 400L, "payout_processing" to 800L, "paid" to 1_600L)
            .map { (status, funded) -> goal(funded, status) }
        assertEquals(300L, recordedPurchasesToman(goals))
        assertEquals(0L, recordedPurchasesToman(emptyList()))
    }

    @Test
    fun contributionSuggestionAndProjectionCountPaymentsPerPeriod() {
        // 24,000,000 over six monthly payments is exactly 4,000,000.
        assertEquals(4_000_000L, suggestedContribution(24_000_000, 6, "monthly"))
        // Rounded up so the payments cover the target.
        assertEquals(3_333_334L, suggestedContribution(10_000_000, 3, "monthly"))
        // A weekly month pays on days 0, 7, 14, 21 and 28; a one-week goal pays once.
        assertEquals(200_000L, suggestedContribution(1_000_000, 1, "weekly"))
        assertEquals(700_000L, suggestedContribution(700_000, 0, "weekly", 7))
        assertEquals(0L, suggestedContribution(0, 6, "monthly"))

        val covered = projectGoal(1_000_000, 200_000, 1, "weekly")
        // Traced: 5 payments of 200,000 total 1,000,000, and the target is met at payment 5.
        assertEquals(GoalProjection(5, 1_000_000, 5), covered)
        assertTrue(covered.reachesTarget)
        val short = projectGoal(1_000_000, 100_000, 3, "monthly")
        // 3 payments of 100,000 total 300,000; reaching 1,000,000 would take 10, so the target is
        // missed.
        assertEquals(GoalProjection(3, 300_000, 10), short)
        assertFalse(short.reachesTarget)
        // With a zero contribution, there is no payment count to target and the target is never
        // reached.
        assertFalse(projectGoal(1_000_000, 0, 3, "monthly").let { it.paymentsToTarget != null || it.reachesTarget })
    }
}
