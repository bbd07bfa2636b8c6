package ir.brarorel.app.ui.screens.goals

private class SetTetherShareAction(private val viewModel: GoalFormViewModel) : (String) -> Unit {
    /**
     * value must parse as an Int, or toInt throws NumberFormatException.
     */
    override fun invoke(value: String) = viewModel.setTetherShare(value.toInt())
}
