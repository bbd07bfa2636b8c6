package ir.brarorel.app.domain

/**
 * What a plan adds up to: the number of payments in its duration, what they save together, and
 * how many payments the target needs (null when the contribution is not positive).
 */
data class GoalProjection(
    val payments: Int,
    val plannedToman: Long,
    val paymentsToTarget: Long?,
) {
    val reachesTarget: Boolean get() = paymentsToTarget != null && paymentsToTarget <= payments
}

/**
 * Payments fall at the start of each period, so a weekly plan pays on days 0, 7, 14, … of its
 * durationMonths × 30 + durationDays days (a month holds five), and any other frequency pays once
 * a month. There is always at least one payment.
 */
private fun paymentCount(durationMonths: Int, frequency: String, durationDays: Int): Int =
    if (frequency == "weekly") ((durationMonths * 30 + durationDays + 6) / 7).coerceAtLeast(1)
    else durationMonths.coerceAtLeast(1)

/**
 * The target split over the plan's payments, rounded up so the payments cover it; 0 for a target
 * that is not positive.
 */
fun suggestedContribution(targetToman: Long, durationMonths: Int, frequency: String, durationDays: Int = 0): Long {
    if (targetToman <= 0L) return 0L
    val payments = paymentCount(durationMonths, frequency, durationDays)
    return (targetToman + payments - 1) / payments
}

fun projectGoal(
    targetToman: Long,
    contributionToman: Long,
    durationMonths: Int,
    frequency: String,
    durationDays: Int = 0,
): GoalProjection {
    val payments = paymentCount(durationMonths, frequency, durationDays)
    return GoalProjection(
        payments = payments,
        plannedToman = contributionToman * payments,
        paymentsToTarget = if (contributionToman > 0L) {
            (targetToman.coerceAtLeast(0L) + contributionToman - 1) / contributionToman
        } else {
            null
        },
    )
}
