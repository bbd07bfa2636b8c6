/*
 * Wraps changeTarget as a String callback, passing each value unchanged.
 */
package ir.brarorel.app.ui.screens.goals

internal class ChangeTargetAction(private val viewModel: GoalFormViewModel) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.changeTarget(value)
}
