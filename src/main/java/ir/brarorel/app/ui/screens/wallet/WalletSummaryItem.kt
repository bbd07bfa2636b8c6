/*
 * Shows a summary card for one WalletSnapshot with three labelled figures: cash balance, the
 * purchase total recorded in goals, and market value. Each figure is passed through formatToman
 * and given a toman suffix. The two nullable figures fall back to placeholder text. A closing note
 * says the purchase total is neither withdrawable cash nor current value.
 */
package ir.brarorel.app.ui.screens.wallet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import ir.brarorel.app.data.wallet.WalletSnapshot
import ir.brarorel.app.ui.screens.dashboard.formatToman
import ir.brarorel.app.ui.theme.Leaf400

@Composable
internal fun LazyItemScope.WalletSummaryItem(wallet: WalletSnapshot) {
    Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)) {
        Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            Text("هر چیز سر جای خودش", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.ExtraBold, color = Leaf400)
            // When cashBalanceToman is null, a "not yet verifiable" placeholder is shown instead
            // of a number, so a missing balance never reads as zero.
            val cashText = wallet.cashBalanceToman?.let { "${formatToman(it)} تومان" } ?: "هنوز قابل‌تأیید نیست"
            WalletMetric("موجودی نقد ریالی", cashText)
            // investedCostToman has no null fallback, so it is always shown as an amount.
            WalletMetric("جمع خرید ثبت‌شده در هدف‌ها", "${formatToman(wallet.investedCostToman)} تومان")
            // A null marketValueToman shows a "not calculable for now" placeholder, like the cash
            // line.
            val marketText = wallet.marketValueToman?.let { "${formatToman(it)} تومان" } ?: "فعلاً قابل‌محاسبه نیست"
            WalletMetric("ارزش روز سرمایه‌گذاری", marketText)
            // The footnote says cash stays hidden until the rial ledger is connected, and market
            // value until unit counts are recorded.
            Text(
                "مبلغ خرید، موجودی قابل برداشت یا ارزش روز نیست. موجودی نقد تا اتصال دفتر ریالی و ارزش روز تا ثبت تعداد واحدها نمایش داده نمی‌شود.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
