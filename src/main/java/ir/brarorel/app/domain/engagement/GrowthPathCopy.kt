/*
 * Groups four display strings: title, description, stage label, action label.
 */
package ir.brarorel.app.domain.engagement

data class GrowthPathCopy(
    val title: String,
    val description: String,
    val stageLabel: String,
    val actionLabel: String,
)
