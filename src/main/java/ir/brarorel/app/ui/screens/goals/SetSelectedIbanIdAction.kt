package ir.brarorel.app.ui.screens.goals

private class SetSelectedIbanIdAction(private val viewModel: GoalFormViewModel) : (String) -> Unit {
    /**
     * value must parse as a Long, or toLong throws NumberFormatException.
     */
    override fun invoke(value: String) = viewModel.setSelectedIbanId(value.toLong())
}
