/*
 * Shows the account's two-step (authenticator) login card and moves it through its states:
 * disabled, setup in progress, newly issued recovery codes, and enabled. The card loads the status
 * once, then picks one panel per recomposition from the remembered state. Those state holders are
 * handed as raw MutableState objects to action helpers that run work on the given scope and write
 * results back. The screen then redraws from the new values. Setting recovery codes takes priority
 * over everything else, and its only way out is the logout action.
 */
package ir.brarorel.app.ui.screens.profile

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ir.brarorel.app.data.auth.AuthRepository
import ir.brarorel.app.data.auth.MfaSetup
import ir.brarorel.app.data.auth.MfaStatus
import ir.brarorel.app.data.network.userFacingMessage
import ir.brarorel.app.domain.normalizeDigits
import ir.brarorel.app.ui.components.ErrorBanner
import ir.brarorel.app.ui.components.PrimaryButton
import ir.brarorel.app.ui.components.StatusPill
import ir.brarorel.app.ui.theme.Leaf400
import ir.brarorel.app.ui.theme.Wheat400
import kotlinx.coroutines.CoroutineScope

/**
 * Each MutableState is kept both as a holder, passed to the action helpers so they can write it,
 * and as a delegated local read by this composable; both views share one value.
 */
@Composable
internal fun MfaSecurityCard(
    repository: AuthRepository,
    scope: CoroutineScope,
    onLoggedOut: () -> Unit,
) {
    val context = LocalContext.current
    val statusState = remember { mutableStateOf<MfaStatus?>(null) }
    val setupState = remember { mutableStateOf<MfaSetup?>(null) }
    val recoveryCodesState = remember { mutableStateOf<List<String>?>(null) }
    val codeState = remember { mutableStateOf("") }
    // Starts true so the setup button shows its busy label until the first status request
    // finishes.
    val loadingState = remember { mutableStateOf(true) }
    val errorState = remember { mutableStateOf<String?>(null) }
    var status by statusState
    val setup by setupState
    val recoveryCodes by recoveryCodesState
    val code by codeState
    var loading by loadingState
    var error by errorState

    // Keyed on Unit, so the status is fetched once when the card enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        runCatching { repository.mfaStatus() }
            .onSuccess { status = it }
            .onFailure { error = it.userFacingMessage("وضعیت ورود دومرحله‌ای دریافت نشد.") }
        // Reached on success and failure alike, so a failed fetch never leaves the card stuck
        // busy.
        loading = false
    }

    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer),
        shape = MaterialTheme.shapes.large,
    ) {
        Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                Column(Modifier.weight(1f)) {
                    Text(
                        "امنیت حساب",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(
                        "ورود دومرحله‌ای با Authenticator",
                        modifier = Modifier.padding(top = 3.dp),
                        style = MaterialTheme.typography.titleLarge,
                    )
                }
                // A null status, either still loading or failed, counts as disabled here.
                val enabled = status?.enabled == true
                StatusPill(if (enabled) "فعال" else "غیرفعال", if (enabled) Leaf400 else Wheat400)
            }
            Text(
                "بعد از پیامک، یک کد تازه از Google Authenticator یا هر برنامه TOTP سازگار می‌خواهیم.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // When the status fetch failed, the error is shown here and the card falls through to
            // the enable button, because status stays null.
            ErrorBanner(error)

            // Copied into a local because delegated state cannot be smart-cast; the same applies
            // to setup below.
            val issuedCodes = recoveryCodes
            if (!issuedCodes.isNullOrEmpty()) {
                RecoveryCodesContent(
                    codes = issuedCodes,
                    context = context,
                    onDone = LogoutAction(scope, repository, onLoggedOut, loadingState),
                )
                // Skips the setup, enabled and enable-button panels so that, once codes are
                // issued, only the codes and the logout step remain.
                return@Column
            }

            val activeSetup = setup
            // Branch order matters: an active setup wins even if status already says enabled, and
            // the enable button is the fallback for both null and disabled status.
            when {
                activeSetup != null -> {
                    SetupContent(
                        setup = activeSetup,
                        code = code,
                        loading = loading,
                        onCode = MfaCodeChange(codeState, errorState),
                        onOpenAuthenticator = OpenAuthenticatorAction(context, setupState, errorState),
                        onConfirm = ConfirmMfaAction(
                            scope, codeState, errorState, loadingState, repository,
                            recoveryCodesState, statusState, setupState,
                        ),
                    )
                }
                // Because status is delegated it is re-read with ?. even after the enabled check,
                // and a missing count shows as 0.
                status?.enabled == true -> EnabledContent(
                    remaining = status?.recoveryCodesRemaining ?: 0,
                    code = code,
                    loading = loading,
                    onCode = RecoveryCodeChange(codeState, errorState),
                    onDisable = mfaDisableAction(scope, codeState, errorState, loadingState, repository, onLoggedOut),
                )
                else -> PrimaryButton(
                    text = "فعال‌کردن ورود دومرحله‌ای",
                    loading = loading,
                    loadingText = "در حال آماده‌سازی…",
                    onClick = rememberMfaSetupAction(scope, loadingState, errorState, repository, setupState),
                )
            }
        }
    }
}

/**
 * Shows the secret for manual entry plus a button to hand it to an authenticator app, then takes
 * the first code and calls onConfirm, which runs the confirmation.
 */
@Composable
private fun SetupContent(
    setup: MfaSetup,
    code: String,
    loading: Boolean,
    onCode: (String) -> Unit,
    onOpenAuthenticator: () -> Unit,
    onConfirm: () -> Unit,
) {
    Text("۱. حساب سنبل را به برنامه Authenticator اضافه کن.", fontWeight = FontWeight.ExtraBold)
    TextButton(onClick = onOpenAuthenticator) { Text("باز کردن Authenticator") }
    Text("اگر برنامه خودکار باز نشد، این کلید را دستی وارد کن:", color = MaterialTheme.colorScheme.onSurfaceVariant)
    Text(
        setup.secret,
        fontFamily = FontFamily.Monospace,
        textAlign = TextAlign.Left,
        modifier = Modifier.fillMaxWidth(),
    )
    Text("۲. اولین کد ۶ رقمی را اینجا تأیید کن.", fontWeight = FontWeight.ExtraBold)
    // NumberPassword keyboard, since the confirmation code asked for here is digits only.
    SecurityCodeField(code, onCode, KeyboardType.NumberPassword)
    PrimaryButton("تأیید و فعال‌سازی", loading, loadingText = "داریم کد را بررسی می‌کنیم…") { onConfirm() }
}

/**
 * Shows how many recovery codes are left and takes a code that onDisable uses to turn the feature
 * off.
 */
@Composable
private fun EnabledContent(
    remaining: Int,
    code: String,
    loading: Boolean,
    onCode: (String) -> Unit,
    onDisable: () -> Unit,
) {
    Text("لایه دوم امنیت روشن است. $remaining کد بازیابی استفاده‌نشده داری.", color = Leaf400, fontWeight = FontWeight.Bold)
    Text("برای غیرفعال‌سازی، کد Authenticator یا بازیابی را وارد کن.", color = MaterialTheme.colorScheme.onSurfaceVariant)
    // An ASCII keyboard rather than a numeric one, because this field also accepts recovery codes,
    // not just digit codes.
    SecurityCodeField(code, onCode, KeyboardType.Ascii)
    // Disabled while loading so a second disable request cannot start during one in flight.
    TextButton(onClick = onDisable, enabled = !loading) { Text("غیرفعال‌کردن") }
}

/**
 * Lists every code, offers to copy them all, then hands off to onDone; nothing here clears the
 * codes.
 */
@Composable
private fun RecoveryCodesContent(codes: List<String>, context: Context, onDone: () -> Unit) {
    Text("کدهای بازیابی؛ فقط همین یک‌بار نمایش داده می‌شوند", color = Wheat400, fontWeight = FontWeight.ExtraBold)
    Text("هر کد فقط یک بار قابل استفاده است. آن‌ها را بیرون از گوشی و در جای امن نگه دار.", color = MaterialTheme.colorScheme.onSurfaceVariant)
    codes.forEach { item ->
        Text(item, fontFamily = FontFamily.Monospace, modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center)
    }
    TextButton(onClick = {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("SNBL recovery codes", codes.joinToString("\n")))
    }) { Text("کپی همه کدها") }
    // Never shows a busy state, since loading is fixed to false.
    PrimaryButton("ذخیره کردم؛ ورود دوباره", loading = false) { onDone() }
}

@Composable
private fun SecurityCodeField(value: String, onValueChange: (String) -> Unit, keyboardType: KeyboardType) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text("کد / بازیابی") },
        modifier = Modifier.fillMaxWidth(),
        textStyle = MaterialTheme.typography.bodyLarge.copy(textAlign = TextAlign.Center),
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
    )
}

/**
 * Makes a typed code comparable: digits go through normalizeDigits, letters are upper-cased, and
 * hyphens and whitespace are dropped, so the last two steps turn "ab-12 cd" into "AB12CD".
 */
internal fun normalizeMfaCode(value: String): String =
    value.normalizeDigits().uppercase().filterNot { it == '-' || it.isWhitespace() }
