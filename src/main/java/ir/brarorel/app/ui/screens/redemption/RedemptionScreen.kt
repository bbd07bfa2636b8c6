/*
 * Renders the screen where a user reviews the conversion of a reached goal to rials, picks a
 * destination bank account and confirms the payout request. All state is read from
 * RedemptionViewModel properties, and the screen writes back only selectedIbanId (on row click)
 * and calls confirm() (on the button). Whether the redemption has a requestedAt value decides both
 * whether account rows can be changed and whether the confirm button appears, so the account
 * choice is frozen once a request exists. Redemption status codes are turned into Persian labels
 * by a private extension at the bottom.
 */
package ir.brarorel.app.ui.screens.redemption

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ir.brarorel.app.ui.components.ErrorBanner
import ir.brarorel.app.ui.components.PrimaryButton
import ir.brarorel.app.ui.screens.dashboard.formatToman
import ir.brarorel.app.ui.theme.Pine950

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RedemptionScreen(
    viewModel: RedemptionViewModel,
    onBack: () -> Unit
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("تبدیل به ریال") },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, "بازگشت") } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Pine950)
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // The spinner is drawn above the content rather than replacing it, so the goal, card
            // and account list still render while loading is true.
            if (viewModel.loading) CircularProgressIndicator()
            // With no goal loaded, a fixed fallback title is shown instead of the goal name.
            Text(text = viewModel.goal?.name ?: "هدف من", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
            // Only the exact status string "goal_reached" gets the celebratory headline; any other
            // status, or a null goal, gets the generic heading.
            Text(
                text = if (viewModel.goal?.status == "goal_reached") {
                    "به هدفت رسیدی؛ حالا انتخاب با توست 🎉"
                } else {
                    "وضعیت تبدیل و برداشت"
                },
                style = MaterialTheme.typography.headlineMedium
            )
            Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // The block renders only once a redemption is loaded, so the card can be empty.
                    viewModel.redemption?.let { redemption ->
                        Text("ارزش سیستمی: ${formatToman(redemption.grossToman)} تومان")
                        Text("کارمزد: ${formatToman(redemption.feeToman)} تومان")
                        Text("خالص انتقالی به حساب: ${formatToman(redemption.netToman)} تومان")
                        // Raw status codes go through statusLabel, so unknown codes appear
                        // unchanged rather than blank.
                        Text("وضعیت: ${redemption.status.statusLabel()}")
                    }
                }
            }
            Text("مقصد ریالی", style = MaterialTheme.typography.titleLarge)
            // The hint covers the empty case; the forEach below then draws no rows.
            if (viewModel.ibans.isEmpty()) {
                Text("از «حساب من» یک شبای متعلق به خودت اضافه کن.", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // Rows stay selectable while redemption is null or its requestedAt is null. The click
            // assigns selectedIbanId on the view model directly, so the radio updates only if that
            // property is observable Compose state.
            viewModel.ibans.forEach { iban ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .selectable(
                            selected = viewModel.selectedIbanId == iban.id,
                            enabled = viewModel.redemption?.requestedAt == null,
                            onClick = { viewModel.selectedIbanId = iban.id }
                        )
                        .padding(vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // onClick is null so the whole Row is the single click target and the radio
                    // only displays the selection.
                    RadioButton(selected = viewModel.selectedIbanId == iban.id, onClick = null)
                    Column(modifier = Modifier.padding(start = 8.dp)) {
                        Text(text = iban.label, fontWeight = FontWeight.Bold)
                        Text(text = iban.maskedIban, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
            Text(
                "با تأیید تو، دارایی وارد صف فروش می‌شود؛ مبلغ و کارمزد واقعی ثبت و سپس فقط یک درخواست واریز بانکی صادر می‌شود.",
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            ErrorBanner(viewModel.error)
            // A null redemption counts as not yet requested. For example, with status
            // "goal_reached" and requestedAt set, the button is hidden and the account rows above
            // are disabled.
            if (viewModel.redemption?.requestedAt == null && viewModel.goal?.status == "goal_reached") {
                // The working flag switches the button to its loading text while the request is in
                // flight.
                PrimaryButton("تأیید تبدیل به ریال و واریز", viewModel.working, loadingText = "در حال ثبت درخواست…") {
                    viewModel.confirm()
                }
            }
            Spacer(Modifier.height(24.dp))
        }
    }
}

/**
 * Known backend status codes map to fixed labels. Any other code, such as a newly added status,
 * falls through to else and is shown as the raw string.
 */
private fun String.statusLabel(): String = when (this) {
    "awaiting_user_confirmation" -> "منتظر تأیید تو"
    "liquidation_pending" -> "دارایی در صف فروش"
    "ready_for_payout" -> "آماده واریز"
    "payout_processing" -> "در حال انتقال بانکی"
    "paid" -> "واریز شد"
    "payout_failed" -> "نیازمند بررسی"
    "mock_payout_ready" -> "آماده اتصال عملیاتی جیبیت"
    else -> this
}
