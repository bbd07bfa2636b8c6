/*
 * Renders the direct-debit screen for a goal, reading detail, loading and error from the view
 * model and calling load on every resume. The main composable picks one of three states: a first
 * load with no data yet, a missing result with a retry button, and a loaded state with an
 * explanation card followed by a card for the mandate. DebitStep draws one numbered row of that
 * explanation. MandateState turns a mandate's status string into a title and message and shows
 * continue and refresh actions that the caller supplies.
 */
package ir.brarorel.app.ui.screens.directdebit

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleResumeEffect
import ir.brarorel.app.data.goal.DirectDebitMandate
import ir.brarorel.app.ui.components.ErrorBanner
import ir.brarorel.app.ui.components.PrimaryButton
import ir.brarorel.app.ui.components.StatusPill
import ir.brarorel.app.ui.theme.Pine950
import ir.brarorel.app.ui.theme.Wheat400

/**
 * Shows the goal's direct-debit details and mandate status, and lets the user continue the approval
 * on the bank's page when the backend returned an https redirect URL.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DirectDebitScreen(viewModel: DirectDebitViewModel, onBack: () -> Unit) {
    // Read during composition and handed to the mandate card, so click handlers there can open
    // links without reading the composition local themselves.
    val uriHandler = LocalUriHandler.current
    val detail = viewModel.detail
    // Null both while detail is missing and when the loaded detail carries no mandate; the mandate
    // card receives it as nullable.
    val mandate = detail?.mandate

    LifecycleResumeEffect(Unit) {
        // Reload on every resume so the mandate status is current when the user returns to this screen.
        viewModel.load()
        // The effect block has to end with onPauseOrDispose; nothing needs undoing on pause, so
        // the cleanup is empty.
        onPauseOrDispose { }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("برداشت دوره‌ای") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "بازگشت")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Pine950),
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(18.dp),
        ) {
            // Branch order matters: the loading check comes first, so a first load shows progress
            // rather than the error branch. Once detail exists, later reloads fall into else and
            // keep the old content on screen with only a thin progress bar.
            when {
                viewModel.loading && detail == null -> {
                    Text("داریم برنامه را آماده می‌کنیم…", color = MaterialTheme.colorScheme.onSurfaceVariant)
                    LinearProgressIndicator(Modifier.fillMaxWidth().padding(top = 12.dp))
                }

                detail == null -> {
                    // The fallback text covers a load that ended with neither data nor an error
                    // message.
                    ErrorBanner(viewModel.error ?: "اطلاعات برداشت دوره‌ای دریافت نشد.")
                    // Retry calls the same load that runs on resume.
                    PrimaryButton("دوباره تلاش کن", false) { viewModel.load() }
                }

                else -> {
                    // This bar only appears for reloads, because a first load with no detail is
                    // handled by the first branch.
                    if (viewModel.loading) LinearProgressIndicator(Modifier.fillMaxWidth())
                    // Gets the error as is, so a failed reload is reported above the data from the
                    // earlier successful load instead of replacing it.
                    ErrorBanner(viewModel.error)

                    Card(shape = MaterialTheme.shapes.large, colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
                        Column(Modifier.padding(22.dp)) {
                            Text("این دقیقاً چه کاری انجام می‌دهد؟", fontWeight = FontWeight.ExtraBold)
                            Text(
                                "اگر این را فعال کنی، بانک هر هفته مبلغ کسر هر هفته را از حساب تو برای پرداخت به طرف طلبکار جدا می‌کند. " +
                                    "از همین بدهی کنونی که فرصت تسویه کاهش یافته برایش پذیرفته شده کسر می‌شود.",
                                modifier = Modifier.padding(top = 8.dp, bottom = 12.dp),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                            // Step numbers are passed as strings because DebitStep draws them as
                            // pill labels, not as computed values.
                            DebitStep("1", "کاربر بانک‌های مشارکت‌کننده را می‌بیند و یک بانک را دقیقاً همانند انتخاب در مرحله نهایی‌سازی نگه می‌دارد.")
                            DebitStep("2", "کاربر سپس تأیید می‌کند که یک برداشت دوره‌ای برای بدهی مصوب کاهش‌یافته در گیرم خواسته شود.")
                            DebitStep("3", "وضعیت مجوز بر اساس پاسخ بانک ثبت می‌شود؛ تنها مجوز فعال برنامه قابل اجرا است.")
                            Text(
                                "این روند در اختیار صاحب طلب نیست. بانک خودش تأیید صاحب حساب را در صفحه بانک می‌گیرد.",
                                modifier = Modifier.padding(top = 12.dp),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                    Spacer(Modifier.height(16.dp))
                    Card(shape = MaterialTheme.shapes.large, colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
                        // The mandate may be null here, so the card content has to handle a detail
                        // without a mandate.
                        DirectDebitCardContent(mandate, viewModel, uriHandler)
                    }
                }
            }
            Spacer(Modifier.height(32.dp))
        }
    }
}

@Composable
internal fun DebitStep(number: String, text: String) {
    // The pill and the text are centred vertically, so a multi-line step text stays aligned with
    // its number.
    Row(Modifier.fillMaxWidth().padding(vertical = 5.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
        StatusPill(number, Wheat400)
        Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
internal fun MandateState(mandate: DirectDebitMandate, onContinue: () -> Unit, onRefresh: () -> Unit) {
    // Matching is exact and case-sensitive on the backend status string. For example,
    // "awaiting_bank_signature" selects the bank-approval message, and any status not listed, such
    // as "Active" or a new value, falls to the generic checking text.
    val (title, message) = when (mandate.status) {
        "active" -> "مجوز برداشت فعال است" to "بانک تأیید مجوز را ثبت کرده است."
        "mock_pending_activation" -> "برنامه آزمایشی ثبت شد" to "این ثبت آزمایشی است و برداشت واقعی انجام نمی‌شود."
        "provider_creation_failed" -> "نتیجه تأیید هنوز مشخص نیست" to "دوباره درخواست نده؛ چند لحظه دیگر وضعیت را بررسی کن."
        "awaiting_bank_signature" -> "تأیید بانک مانده" to "برای تکمیل، مجوز را در صفحه بانک تأیید کن و بعد به این صفحه برگرد."
        else -> "وضعیت در حال بررسی است" to "آخرین وضعیت ثبت‌شده را می‌بینی."
    }
    Text(title, Modifier.padding(top = 14.dp), fontWeight = FontWeight.ExtraBold)
    Text(message, Modifier.padding(vertical = 8.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
    // Only offer the outbound link for a secure redirect URL.
    if (mandate.redirectUrl?.startsWith("https://") == true) PrimaryButton("ادامه تأیید در بانک", false, onClick = onContinue)
    // Refresh is shown in every status, including active. The continue button depends only on the
    // URL, not on the status, so an active mandate that still has an https URL shows it, while a
    // null or plain http URL hides it.
    TextButton(onRefresh, Modifier.fillMaxWidth(), content = { Text("بازبینی وضعیت") })
}
