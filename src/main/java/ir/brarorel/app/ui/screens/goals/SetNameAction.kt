package ir.brarorel.app.ui.screens.goals

private class SetNameAction(private val viewModel: GoalFormViewModel) : (String) -> Unit {
    /**
     * Names longer than 120 chars are cut to 120, not rejected.
     */
    override fun invoke(value: String) = viewModel.setName(value.take(120))
}
