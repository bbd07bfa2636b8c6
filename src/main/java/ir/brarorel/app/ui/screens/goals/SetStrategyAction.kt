package ir.brarorel.app.ui.screens.goals

/**
 * Adapts a String callback to the strategy setter, passing value through unchanged.
 */
internal class SetStrategyAction(private val viewModel: GoalFormViewModel) : (String) -> Unit {
    override fun invoke(value: String) { viewModel.strategy = value }
}
