package ir.brarorel.app.ui.screens.wallet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Divider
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

/**
 * Shows only one state at a time: error, loading, unavailable, currency, empty, or the wallet
 * panel with its buckets.
 */
@Composable

fun WalletScreen(viewModel: WalletViewModel, onGoals: () -> Unit) {

    // Runs on every ON_START, so returning to this screen fetches again. A load already in flight
    // is not started a second time.
    LifecycleEventEffect(Lifecycle.Event.ON_START) {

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

            // Disabled while loading so taps cannot queue overlapping refreshes.
            TextButton(

                onClick = viewModel::refresh,

                enabled = !viewModel.loading

            ) { Text(label(WalletCopy.REFRESH)) }

        }

        item { FinancialDisclaimer(Modifier.fillMaxWidth()) }

        when {

            // Branch order sets priority: an error hides the loading rows, and loading hides
            // unavailable, currency and wallet content. Only the first true branch adds items.
            viewModel.error != null -> item {

                ErrorBanner(viewModel.error)

                TextButton(onClick = viewModel::refresh) { Text(label(WalletCopy.RETRY)) }

            }

            // Three placeholder rows stand in for content until loading ends.
            viewModel.loading -> items(3) { LoadingRows() }

            viewModel.unavailable -> item { WalletStatePolicy.UnavailablePanel() }

            // The property cannot smart-cast after the null check, so the next line asserts it. It
            // is read again there, so it must not become null between the two reads.
            viewModel.currency != null -> item {

                CurrencyCard(

                    currency = viewModel.currency!!,

                    modifier = Modifier.fillMaxWidth(),

                    lastRefreshedAt = viewModel.lastRefreshedAt,

                    lastRefreshFailed = viewModel.lastRefreshFailed

                )

            }

            // Falls back to the EMPTY label when no message is set.
            viewModel.wallet == null -> item { SnblEmptyState(viewModel.message ?: label(WalletCopy.EMPTY), Modifier.fillMaxWidth()) }

            else -> {

                item {

                    Card(GlassShapes.Panel, GlassBorderThin, WalletDecisionTokens.PanelElevation) {

                        Column(

                            modifier = Modifier.fillMaxWidth().padding(24.dp),

                            verticalArrangement = Arrangement.spacedBy(18.dp)

                        ) {

                            Text(

                                label(WalletCopy.HEDGE_PLAN),

                                color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.labelMedium

                            )

                            Text(

                                if (viewModel.mode == Mode.FA) WalletVisualTokens.AmountFa else WalletVisualTokens.AmountEn,

                                style = MaterialTheme.typography.displayMedium

                            )

                            Divider(color = SnblExtras.colors.shellSeparator)

                            Row(

                                modifier = Modifier.fillMaxWidth(),

                                horizontalArrangement = Arrangement.SpaceBetween

                            ) {

                                WalletMetric(label(WalletCopy.HEDGE_AMOUNT), viewModel.formatMoney(viewModel.hedgeAmount))

                                WalletMetric(label(WalletCopy.WORKING_AMOUNT), viewModel.formatMoney(viewModel.workingAmount))

                            }

                            // Shows workspaceError first, then message, then the default text.
                            Text(

                                text = viewModel.workspaceError ?: viewModel.message ?: label(WalletCopy.MESSAGE),

                                color = MaterialTheme.colorScheme.onSurfaceVariant,

                            )

                        }

                    }

                }

                // Compose requires each key to be unique in the list, and a duplicate id throws.
                // Keys also keep each card's state with its bucket when the list reorders.
                items(viewModel.buckets, key = { it.id.id }) { item ->

                    BucketCard(

                        bucket = item.bucket,

                        modifier = Modifier.fillMaxWidth(),

                        formatMoney = viewModel::formatMoney,

                        onEdit = { viewModel.editBucket(item) }

                    )

                }

                item { RuleCard(modifier = Modifier.fillMaxWidth()) }

            }

        }

    }

}

/**
 * Shows a label stacked above a bold value, both aligned to the start edge.
 */
@Composable

private fun WalletMetric(label: String, value: String) {

    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {

        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)

        Text(value, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleMedium)

    }

}
