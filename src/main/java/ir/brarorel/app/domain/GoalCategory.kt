/*
 * A shop category: its stable id, display title and listing page url.
 */
package ir.brarorel.app.domain

data class GoalCategory(
    val id: String,
    val title: String,
    val url: String,
)
