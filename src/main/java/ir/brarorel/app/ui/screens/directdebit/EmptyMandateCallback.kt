/*
 * Singleton callback that accepts a created mandate and does nothing, so CreateMandateNoopAction
 * can share one instance.
 */
package ir.brarorel.app.ui.screens.directdebit

import ir.brarorel.app.data.goal.DirectDebitMandate

internal object EmptyMandateCallback : (DirectDebitMandate) -> Unit {
    override fun invoke(mandate: DirectDebitMandate) {
        // Intentionally ignores the created mandate.
    }
}
