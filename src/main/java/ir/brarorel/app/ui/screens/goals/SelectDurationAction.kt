/*
 * Maps a duration choice onto selectDuration.
 */
package ir.brarorel.app.ui.screens.goals

internal class SelectDurationAction(private val viewModel: GoalFormViewModel) : (String) -> Unit {
    override fun invoke(value: String) {
                            // "week" becomes selectDuration(0, 7); any other text must parse as an
                            // Int.
                            if (value == "week") viewModel.selectDuration(0, 7) else viewModel.selectDuration(value.toInt())
                        }
}
