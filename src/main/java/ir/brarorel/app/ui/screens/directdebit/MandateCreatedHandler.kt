package ir.brarorel.app.ui.screens.directdebit

import androidx.compose.ui.platform.UriHandler
import ir.brarorel.app.data.goal.DirectDebitMandate

/**
 * Receives the mandate CreateMandateAction created and sends the user to the bank's page. Only an
 * https redirect URL is opened, the same rule MandateState follows for its continue button; a
 * failure to open the link is caught so it cannot crash the screen.
 */
internal class MandateCreatedHandler(
    private val uriHandler: UriHandler,
) : (DirectDebitMandate) -> Unit {
    override fun invoke(mandate: DirectDebitMandate) {
        val url = mandate.redirectUrl ?: return
        if (url.startsWith("https://")) runCatching { uriHandler.openUri(url) }
    }
}
