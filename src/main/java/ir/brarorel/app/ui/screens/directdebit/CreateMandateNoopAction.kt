/*
 * Zero-argument callable that requests a mandate but ignores the result, passing
 * EmptyMandateCallback.
 */
package ir.brarorel.app.ui.screens.directdebit

internal class CreateMandateNoopAction(
    private val viewModel: DirectDebitViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.createMandate(EmptyMandateCallback)
    }
}
