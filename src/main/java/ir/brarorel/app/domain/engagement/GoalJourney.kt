/*
 * Immutable goal entry holding id, name, percent progress and checkpoint.
 */
package ir.brarorel.app.domain.engagement

data class GoalJourney(
    val id: Long,
    val name: String,
    val progressPercent: Int,
    val nextCheckpoint: Int,
)
