/*
 * A callback that calls viewModel.recordVisit(true) each time it runs.
 */
package ir.brarorel.app.ui.screens.dashboard

internal class RecordVisitAction(
    private val viewModel: DashboardViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.recordVisit(true)
    }
}
