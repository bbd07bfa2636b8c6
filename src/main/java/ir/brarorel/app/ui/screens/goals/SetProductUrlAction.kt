package ir.brarorel.app.ui.screens.goals

private class SetProductUrlAction(private val viewModel: GoalFormViewModel) : (String) -> Unit {
    /**
     * URLs longer than 500 chars are cut to 500 before reaching the view model.
     */
    override fun invoke(value: String) = viewModel.setProductUrl(value.take(500))
}
