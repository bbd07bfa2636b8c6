/*
 * Pairs a goal with its mandate, null when the response has none.
 */
package ir.brarorel.app.data.goal

data class GoalDetail(val goal: Goal, val mandate: DirectDebitMandate?)
