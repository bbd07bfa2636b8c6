package ir.brarorel.app.ui.screens.goals

/**
 * Adapts a String callback to setStrategy, passing value through unchanged.
 */
private class SetStrategyAction(private val viewModel: GoalFormViewModel) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.setStrategy(value)
}
