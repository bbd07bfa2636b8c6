/*
 * Renders the wallet screen from the view model's loading, error and snapshot state, and refreshes
 * it whenever the screen starts unless a load is already running. The list is built top to bottom:
 * a header with a refresh button, an optional loading row, an optional error with retry, and then
 * the snapshot section. That section shows a summary and then either one card per position or a
 * prompt that leads to the goals screen. WalletMetric lays out one labelled figure inside a
 * position card.
 */
package ir.brarorel.app.ui.screens.wallet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import ir.brarorel.app.ui.components.ErrorBanner
import ir.brarorel.app.ui.screens.dashboard.formatToman
import ir.brarorel.app.ui.screens.dashboard.strategyLabel

/**
 * Lists the wallet snapshot: the summary card, then one card per goal position, or the goals card
 * when no position exists yet.
 */
@Composable

fun WalletScreen(viewModel: WalletViewModel, onGoals: () -> Unit) {

    // ON_START fires on every return to the foreground, not just the first showing, so the
    // snapshot is fetched again each time the user comes back.
    LifecycleEventEffect(Lifecycle.Event.ON_START) {

        // The loading guard stops a start that happens during an in-flight load from launching a
        // second, overlapping refresh.
        if (!viewModel.loading) viewModel.refresh()

    }

    LazyColumn(

        modifier = Modifier.padding(horizontal = 18.dp),

        contentPadding = PaddingValues(top = 22.dp, bottom = 32.dp),

        verticalArrangement = Arrangement.spacedBy(14.dp)

    ) {

        item {

            Text("\u0648\u0644\u062a \u0645\u0646", style = MaterialTheme.typography.headlineLarge)

            Text(

                "\u062f\u0627\u0631\u0627\u06cc\u06cc\u200c\u0627\u062a \u0631\u0627 \u0634\u0641\u0627\u0641 \u0648 \u062c\u062f\u0627 \u0627\u0632 \u0628\u0631\u0646\u0627\u0645\u0647\u0654 \u0647\u062f\u0641\u200c\u0647\u0627 \u0628\u0628\u06cc\u0646",

                color = MaterialTheme.colorScheme.onSurfaceVariant

            )

            // Disabling the button while loading uses the same guard as the start effect, so
            // repeated taps cannot stack refreshes.
            TextButton(

                onClick = viewModel::refresh,

                enabled = !viewModel.loading,

                content = WalletScreenSingletons.refreshBalanceLabel,

            )

        }

        // A refresh keeps the previous snapshot listed below the loading bar.
        if (viewModel.loading) item(content = WalletScreenSingletons.loadingRow)

        // The error and its retry button sit above the snapshot section, so both appear together
        // when the view model holds an error and a snapshot at once.
        viewModel.error?.let { error ->

            item {

                ErrorBanner(error)

                TextButton(onClick = viewModel::refresh, content = WalletScreenSingletons.retryLabel)

            }

        }

        // Returning from the LazyColumn lambda stops building the list, so without a snapshot only
        // the header, loading and error items are emitted.
        val wallet = viewModel.snapshot ?: return@LazyColumn

        item { WalletSummaryItem(wallet) }

        // With no positions, the goals card replaces the whole positions section, and no header is
        // shown.
        if (wallet.positions.isEmpty()) {

            item { GoalsCardItem(onGoals) }

        } else {

            // The header is emitted only when at least one position follows it.
            item(content = WalletScreenSingletons.positionsHeader)

            // Keys keep each card's state with its goal when the list reorders.
            items(wallet.positions, key = { it.goalId() }) { position ->

                Card(colors = CardDefaults.cardColors(MaterialTheme.colorScheme.surface)) {

                    Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {

                        Text(position.goalName, fontWeight = FontWeight.Bold)

                        Text(strategyLabel(position.strategy), color = MaterialTheme.colorScheme.onSurfaceVariant)

                        Row(

                            modifier = Modifier.fillMaxWidth(),

                            horizontalArrangement = Arrangement.SpaceBetween

                        ) {

                            // The invested cost is always formatted, because unlike the market
                            // value below it has no null case.
                            WalletMetric("خرید ثبت‌شده", "${formatToman(position.investedCostToman)} تومان")

                            // A null market value gets the placeholder, never a zero figure.
                            WalletMetric("ارزش روز", position.marketValueToman?.let { "${formatToman(it)} تومان" } ?: "فعلاً قابل‌محاسبه نیست")

                        }

                        // This calls the same onGoals as the goals card and passes no position, so
                        // it does not open a particular goal.
                        TextButton(onClick = onGoals, content = WalletScreenSingletons.goalDetailsLabel)

                    }

                }

            }

        }

    }

}

@Composable

internal fun WalletMetric(label: String, value: String) {

    // Paired in a SpaceBetween row, the first metric sits against the start edge and the second
    // against the end edge.
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {

        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)

        Text(value, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleMedium)

    }

}
