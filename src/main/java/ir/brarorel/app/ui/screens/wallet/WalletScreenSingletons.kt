/*
 * Holds fixed composable lambdas for wallet screen labels, a loading bar and a section header,
 * kept as object properties so every use shares one instance. RowScope lambdas fit row content
 * slots, and LazyItemScope lambdas fit lazy list item blocks.
 */
package ir.brarorel.app.ui.screens.wallet

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

internal object WalletScreenSingletons {
    internal val refreshBalanceLabel: @Composable (RowScope.() -> Unit) =
        @Composable  {
            Text("به‌روزرسانی موجودی")
        }

    internal val loadingRow: @Composable (LazyItemScope.() -> Unit) =
        @Composable  {
            // fillMaxWidth stretches the indeterminate bar across the item's width.
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }

    internal val retryLabel: @Composable (RowScope.() -> Unit) =
        @Composable  {
            Text("دوباره تلاش کن")
        }

    /**
     * Emits two Text calls without its own Column, so how the title and the grey subtitle stack
     * depends on the layout holding the item content.
     */
    internal val positionsHeader: @Composable (LazyItemScope.() -> Unit) =
        @Composable  {
            Text("سبدهای مرتبط با هدف‌ها", fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleLarge)
            Text("فقط خریدهای تکمیل‌شده", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }

    internal val goToGoalsLabel: @Composable (RowScope.() -> Unit) =
        @Composable  {
            Text("رفتن به هدف‌ها ←")
        }

    internal val goalDetailsLabel: @Composable (RowScope.() -> Unit) =
        @Composable  {
            Text("جزئیات هدف ←")
        }
}
