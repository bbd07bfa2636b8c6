package ir.brarorel.app.ui.screens.goals

private class SetCategoryAction(private val viewModel: GoalFormViewModel) : (String) -> Unit {
    /**
     * Forwards the chosen category string to setCategory without any conversion.
     */
    override fun invoke(value: String) {
                    viewModel.setCategory(value)
                }
}
