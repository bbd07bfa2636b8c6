/*
 * Renders an empty-state card for a lazy list, saying no completed purchase has been recorded yet
 * and that planned goals do not count as holdings, with a button that hands control back through
 * onGoals.
 */
package ir.brarorel.app.ui.screens.wallet

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.GoalsCardItem(onGoals: () -> Unit) {
    Card(colors = CardDefaults.cardColors(MaterialTheme.colorScheme.surface)) {
        Column(Modifier.padding(20.dp)) {
            Text("هنوز خرید تکمیل‌شده‌ای ثبت نشده", fontWeight = FontWeight.Bold)
            Text("هدف‌های برنامه‌ریزی‌شده دارایی محسوب نمی‌شوند. وقتی خرید واقعی ثبت شود، سبد همان هدف را اینجا می‌بینی.", modifier = Modifier.padding(top = 8.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
            // Clicking only invokes onGoals, so the caller decides what happens next; the button's
            // label content is shared through WalletScreenSingletons.goToGoalsLabel.
            TextButton(onClick = onGoals, content = WalletScreenSingletons.goToGoalsLabel)
        }
    }
}
