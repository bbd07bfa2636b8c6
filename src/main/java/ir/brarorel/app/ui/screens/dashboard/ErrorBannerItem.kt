/*
 * A lazy-list item that passes the view model's current error to ErrorBanner and shows a retry
 * button only while that error is non-null.
 */
package ir.brarorel.app.ui.screens.dashboard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import ir.brarorel.app.ui.components.ErrorBanner

internal class ErrorBannerItem(
    private val viewModel: DashboardViewModel,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        ErrorBanner(viewModel.error)
        if (viewModel.error != null) {
            // Pressing retry runs a RefreshAction, which calls viewModel.refresh().
            TextButton(onClick = RefreshAction(viewModel)) { Text("تلاش دوباره") }
        }
    }
}
