/*
 * A callback that asks the dashboard view model to refresh.
 */
package ir.brarorel.app.ui.screens.dashboard

internal class RefreshAction(
    private val viewModel: DashboardViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.refresh()
    }
}
