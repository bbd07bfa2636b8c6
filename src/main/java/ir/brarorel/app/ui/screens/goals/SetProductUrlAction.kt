/*
 * Stores the product url in the view model, keeping at most 500 characters.
 */
package ir.brarorel.app.ui.screens.goals

internal class SetProductUrlAction(private val viewModel: GoalFormViewModel) : (String) -> Unit {
    override fun invoke(value: String) { viewModel.productUrl = value.take(500) }
}
