/*
 * Parses the share with toInt, which throws on non-numeric text, then stores it as tetherShare.
 */
package ir.brarorel.app.ui.screens.goals

internal class SetTetherShareAction(private val viewModel: GoalFormViewModel) : (String) -> Unit {
    override fun invoke(value: String) { viewModel.tetherShare = value.toInt() }
}
