/*
 * Starts the view model's submit and hands it onCreated as the Long callback.
 */
package ir.brarorel.app.ui.screens.goals

internal class SubmitAction(
    private val viewModel: GoalFormViewModel,
    private val onCreated: (Long) -> Unit,
) : () -> Unit {
    override fun invoke() = viewModel.submit(onCreated)
}
