package ir.brarorel.app.ui.screens.goals

/**
 * Adapts a String callback to setFrequency, passing value through unchanged.
 */
private class SetFrequencyAction(private val viewModel: GoalFormViewModel) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.setFrequency(value)
}
