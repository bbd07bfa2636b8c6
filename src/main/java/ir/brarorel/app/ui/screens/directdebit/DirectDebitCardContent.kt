/*
 * Renders the body of a direct-debit card in a column and picks one of four states from the
 * mandate and the view model's bank info. An existing mandate takes priority. Without one, missing
 * bank info shows a retry, a "live" mode shows bank chips and a submit button, and any other mode
 * shows a trial submit. The selected bank and the submitting flag are read from and written to the
 * view model, so the UI recomposes as that state changes. Three fixed step rows follow whichever
 * state is shown.
 */
package ir.brarorel.app.ui.screens.directdebit

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import ir.brarorel.app.data.goal.DirectDebitMandate
import ir.brarorel.app.ui.components.PrimaryButton
import ir.brarorel.app.ui.components.StatusPill
import ir.brarorel.app.ui.theme.Wheat400

@OptIn(ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)
@Composable
internal fun ColumnScope.DirectDebitCardContent(mandate: DirectDebitMandate?, viewModel: DirectDebitViewModel, uriHandler: UriHandler) {
    Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text("برداشت دوره‌ای", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
        Text("مجوز برداشت از حساب", style = MaterialTheme.typography.titleLarge)
        when {
            mandate != null -> {
                // Only a status of exactly "active" gets the first label. Any other status,
                // including an empty one, gets the needs-action label.
                StatusPill(if (mandate.status == "active") "فعال" else "نیاز به اقدام", Wheat400)
                // onContinue does nothing when redirectUrl is null. runCatching drops any
                // exception from openUri, so a device with no handler for the link does not crash
                // the screen. onRefresh reloads through the view model.
                MandateState(
                    mandate = mandate,
                    onContinue = {
                        val url = mandate.redirectUrl ?: return@MandateState
                        runCatching { uriHandler.openUri(url) }
                    },
                    onRefresh = viewModel::load,
                )
            }
            // This is checked only after the mandate case, so a null bankInfo alongside an
            // existing mandate still shows the mandate.
            viewModel.bankInfo == null -> {
                StatusPill("در دسترس نیست", Wheat400)
                Text("اطلاعات بانک‌ها دریافت نشد. اتصال را بررسی کن و دوباره تلاش کن.", Modifier.padding(vertical = 14.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
                PrimaryButton("دوباره تلاش کن", false, onClick = viewModel::load)
            }
            // The mode must equal "live" exactly. Any other non-null mode falls through to the
            // trial branch.
            viewModel.bankInfo?.mode == "live" -> {
                StatusPill("آماده تأیید بانکی", Wheat400)
                Text("بانکی را انتخاب کن که می‌خوای از آن پرداخت کنی.", Modifier.padding(top = 14.dp), fontWeight = FontWeight.Bold)
                FlowRow(Modifier.padding(vertical = 10.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // orEmpty makes a null bank list render no chips. Selection is keyed by
                    // bank.name while the chip shows persianName, and tapping an already selected
                    // chip keeps it selected.
                    viewModel.bankInfo?.banks.orEmpty().forEach { bank ->
                        FilterChip(
                            selected = viewModel.selectedBank == bank.name,
                            onClick = { viewModel.selectedBank = bank.name },
                            label = { Text(bank.persianName, maxLines = 1, overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis) },
                        )
                    }
                }
                // This uses the same null-or-empty test as the chip list, so the submit button
                // appears only when at least one chip does.
                if (!viewModel.bankInfo?.banks.isNullOrEmpty()) {
                    Text("برای تأیید به صفحه بانک می‌روی؛ در این مرحله پولی برداشت نمی‌شود.", Modifier.padding(bottom = 12.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
                    // The button stays disabled while selectedBank is blank, so the user must pick
                    // a chip before submitting.
                    PrimaryButton("رفتن به بانک و تأیید مجوز", viewModel.submitting, !viewModel.selectedBank.isBlank(), "داریم مجوز را آماده می‌کنیم…", CreateMandateAction(viewModel, uriHandler))
                } else {
                    Text("فعلاً بانکی برای تأیید مجوز در دسترس نیست.", color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
            else -> {
                StatusPill("نسخه آزمایشی", Wheat400)
                Text("برداشت بانکی فعلاً آزمایشی است و هیچ مبلغ واقعی از حسابت برداشت نمی‌شود.", Modifier.padding(vertical = 14.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
                // No enabled argument is passed here, so the trial submit needs no bank selection.
                PrimaryButton("ثبت برنامه آزمایشی", viewModel.submitting, loadingText = "داریم برنامه را ثبت می‌کنیم…", onClick = CreateMandateNoopAction(viewModel))
            }
        }
        // The step list sits below every branch, including the retry state.
        Spacer(Modifier.height(18.dp))
        DebitStep("۱", "مرور مبلغ و زمان‌بندی همین هدف")
        DebitStep("۲", "انتخاب بانک و تأیید مجوز در صفحه بانک")
        DebitStep("۳", "شروع برنامه بعد از تأیید نهایی تو")
    }
}
