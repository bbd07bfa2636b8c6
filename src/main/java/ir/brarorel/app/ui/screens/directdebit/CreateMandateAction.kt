/*
 * Zero-argument callable that starts mandate creation through the view model.
 */
package ir.brarorel.app.ui.screens.directdebit

import androidx.compose.ui.platform.UriHandler

internal class CreateMandateAction(
    private val viewModel: DirectDebitViewModel,
    private val uriHandler: UriHandler,
) : () -> Unit {
    override fun invoke() {
        // Each invocation builds a new handler around the same uriHandler.
        viewModel.createMandate(MandateCreatedHandler(uriHandler))
    }
}
