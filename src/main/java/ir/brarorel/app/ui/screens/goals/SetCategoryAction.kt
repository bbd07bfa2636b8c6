package ir.brarorel.app.ui.screens.goals

internal class SetCategoryAction(private val viewModel: GoalFormViewModel) : (String) -> Unit {
    /**
     * Forwards the chosen category string to category without any conversion.
     */
    override fun invoke(value: String) {
                    viewModel.category = value
                }
}
