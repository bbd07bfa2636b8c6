package ir.brarorel.app.ui.screens.goals

/**
 * Adapts a String callback to the frequency setter, passing value through unchanged.
 */
internal class SetFrequencyAction(private val viewModel: GoalFormViewModel) : (String) -> Unit {
    override fun invoke(value: String) { viewModel.frequency = value }
}
