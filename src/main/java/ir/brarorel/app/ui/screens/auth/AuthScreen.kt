/*
 * Shows a phone-number sign-in flow in Compose, picking the login, signup, OTP or MFA panel from
 * the view model's current stage. AuthScreen draws the shared frame, intercepts back presses and
 * passes an incoming SMS code to the view model. Each stage panel reads its fields from the same
 * AuthViewModel and sends edits and submissions back to its methods, so the screen keeps no state
 * of its own and just redraws when the view model changes. Shared helpers build the title block
 * and the input fields, and two formatters shorten the shown mobile number and the resend wait.
 */
package ir.brarorel.app.ui.screens.auth

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ir.brarorel.app.ui.components.BrandHeader
import ir.brarorel.app.ui.components.ErrorBanner
import ir.brarorel.app.ui.components.PrimaryButton
import ir.brarorel.app.ui.theme.Leaf400
import ir.brarorel.app.ui.theme.Pine850

/**
 * smsCode is a code received from outside the screen; onAwaitingOtp, onSmsCodeConsumed and
 * onAuthenticated let the caller react as the flow moves forward.
 */
@Composable
fun AuthScreen(
    viewModel: AuthViewModel,
    smsCode: String?,
    onAwaitingOtp: () -> Unit,
    onSmsCodeConsumed: () -> Unit,
    onShowGuide: () -> Unit,
    onAuthenticated: () -> Unit,
) {
    // Back is intercepted only away from Login, so on Login the press falls through to whatever
    // handler sits beneath; on other stages the view model decides the previous stage.
    BackHandler(enabled = viewModel.stage != AuthStage.Login) { viewModel.back() }
    // Keyed on the stage, so onAwaitingOtp runs once each time the stage becomes Otp, not on every
    // recomposition.
    LaunchedEffect(viewModel.stage) { if (viewModel.stage == AuthStage.Otp) onAwaitingOtp() }
    // Keyed on both values, so a code that arrives before the Otp stage is left untouched and is
    // applied when the stage later switches to Otp; the caller is told the code was used only
    // after it has been applied.
    LaunchedEffect(smsCode, viewModel.stage) {
        if (smsCode != null && viewModel.stage == AuthStage.Otp) {
            viewModel.applyOtpFromSms(smsCode)
            onSmsCodeConsumed()
        }
    }

    // The inset paddings keep content clear of the system bars and push it above the on-screen
    // keyboard.
    Box(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding()
            .navigationBarsPadding()
            .imePadding(),
        contentAlignment = Alignment.TopStart,
    ) {
        // Vertical scrolling keeps the lower fields and buttons reachable when the keyboard
        // shrinks the available height.
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 22.dp, vertical = 28.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
        ) {
            BrandHeader()
            Spacer(Modifier.height(42.dp))
            Column(
                Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Only the current stage's panel is composed; OTP and MFA get onAuthenticated
                // because their verify calls pass it on to the view model.
                when (viewModel.stage) {
                    AuthStage.Login -> LoginContent(viewModel)
                    AuthStage.Signup -> SignupContent(viewModel)
                    AuthStage.Otp -> OtpContent(viewModel, onAuthenticated)
                    AuthStage.Mfa -> MfaContent(viewModel, onAuthenticated)
                }
            }
            TextButton(onClick = onShowGuide, modifier = Modifier.fillMaxWidth().padding(top = 18.dp)) {
                Text("راهنمای ورود و ثبت‌نام")
            }
        }
    }
}

/**
 * The keyboard's Done action and the button both call verifyMfa with the same callback, so both
 * ways of submitting behave the same.
 */
@Composable
private fun MfaContent(viewModel: AuthViewModel, onAuthenticated: () -> Unit) {
    TextButton(onClick = viewModel::back) { Text("بازگشت") }
    AuthTitle(
        kicker = "لایه دوم امنیت",
        title = "کد Authenticator را وارد کن",
        description = "Google Authenticator یا برنامه TOTP سازگارت را باز کن. اگر به آن دسترسی نداری، یکی از کدهای بازیابی را وارد کن.",
    )
    AuthTextField(
        value = viewModel.mfaCode,
        onValueChange = viewModel::changeMfaCode,
        label = "کد امنیتی",
        keyboardType = KeyboardType.Ascii,
        autoFocus = true,
        onSubmit = { viewModel.verifyMfa(onAuthenticated) },
    )
    ErrorBanner(viewModel.error)
    Text(
        text = "هر کد Authenticator یا بازیابی فقط یک بار پذیرفته می‌شود.",
        modifier = Modifier.padding(bottom = 12.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )
    PrimaryButton(
        text = "تأیید و ورود امن",
        loading = viewModel.loading,
        loadingText = "داریم کد امنیتی را بررسی می‌کنیم…",
        onClick = { viewModel.verifyMfa(onAuthenticated) },
    )
}

/**
 * Only the mobile number is collected here; the view model's continueLogin decides which stage
 * follows.
 */
@Composable
private fun LoginContent(viewModel: AuthViewModel) {
    AuthTitle(
        kicker = "ورود یا ساخت حساب",
        title = "با شماره موبایلت شروع کن.",
        description = "شماره موبایلت را وارد کن. اگر حساب داشته باشی وارد می‌شوی؛ اگر نه، ساخت حساب را با هم ادامه می‌دهیم.",
    )
    AuthTextField(viewModel.mobile, viewModel::changeMobile, "شماره موبایل", KeyboardType.Phone, autoFocus = true, onSubmit = viewModel::continueLogin)
    ErrorBanner(viewModel.error)
    PrimaryButton("دریافت کد تأیید", viewModel.loading, loadingText = "داریم کد را می‌فرستیم…", onClick = viewModel::continueLogin)
}

/**
 * The mobile number entered on Login is shown read-only, and the national code and birth date are
 * collected alongside it.
 */
@Composable
private fun SignupContent(viewModel: AuthViewModel) {
    TextButton(onClick = viewModel::back) { Text("بازگشت") }
    AuthTitle(
        kicker = "ساخت حساب",
        title = "فقط یک قدم مانده.",
        description = "کد ملی و تاریخ تولدت را وارد کن تا بعد از تأیید شماره، مشخصاتت را امن و دقیق بررسی کنیم.",
    )
    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(17.dp)).background(Leaf400.copy(alpha = 0.08f)).padding(15.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text("شماره موبایل", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        // TextAlign.Left is absolute, so the number stays left-aligned even in a right-to-left
        // layout.
        Text(viewModel.mobile, modifier = Modifier.fillMaxWidth(), fontWeight = FontWeight.ExtraBold, textAlign = TextAlign.Left)
    }
    Spacer(Modifier.height(16.dp))
    // Pressing Done on this field submits the whole signup, including whatever birth date is
    // currently selected.
    AuthTextField(viewModel.nationalCode, viewModel::changeNationalCode, "کد ملی", KeyboardType.Number, autoFocus = true, onSubmit = viewModel::continueSignup)
    PersianBirthDatePicker(viewModel.birthDate, viewModel::changeBirthDate)
    ErrorBanner(viewModel.error)
    PrimaryButton("ادامه و دریافت کد", viewModel.loading, loadingText = "داریم کد را می‌فرستیم…", onClick = viewModel::continueSignup)
    Text(
        text = "با ادامه، موافقی شماره، کد ملی و تاریخ تولدت برای تطبیق مالکیت و تکمیل اطلاعات هویتی بررسی شوند.",
        modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
        textAlign = TextAlign.Center,
    )
}

/**
 * The description changes when delivery is unconfirmed, but both versions show the masked number
 * and the expiry label.
 */
@Composable
private fun OtpContent(viewModel: AuthViewModel, onAuthenticated: () -> Unit) {
    TextButton(onClick = viewModel::back) { Text("بازگشت") }
    AuthTitle(
        kicker = "کد تأیید",
        title = "پیامکت را بررسی کن",
        description = if (viewModel.deliveryUnconfirmed) {
            "هنوز از رسیدن پیامک به ${maskMobile(viewModel.mobile)} مطمئن نیستیم؛ اگر کد رسیده، همین‌جا واردش کن. کد تا ${viewModel.otpExpiryLabel} اعتبار دارد."
        } else {
            "کد تأیید برای ${maskMobile(viewModel.mobile)} فرستاده شد و تا ${viewModel.otpExpiryLabel} اعتبار دارد."
        },
    )
    // NumberPassword gives a digit keyboard and hides the entered characters.
    AuthTextField(viewModel.otp, viewModel::changeOtp, "کد ۶ رقمی", KeyboardType.NumberPassword, autoFocus = true, onSubmit = { viewModel.verify(onAuthenticated) })
    ErrorBanner(viewModel.error)
    Text(
        text = "با اجازه تو، کد همین پیامک می‌تواند خودکار وارد شود.",
        modifier = Modifier.padding(bottom = 12.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )
    PrimaryButton("تأیید و ادامه", viewModel.loading, loadingText = "داریم کد را بررسی می‌کنیم…", onClick = { viewModel.verify(onAuthenticated) })
    // Resend is enabled only when retryAfter is exactly 0 and no request is running; while
    // retryAfter is positive, the label shows the rounded-up wait.
    TextButton(onClick = viewModel::resend, modifier = Modifier.fillMaxWidth(), enabled = viewModel.retryAfter == 0 && !viewModel.loading) {
        Text(
            if (viewModel.retryAfter > 0) "ارسال دوباره تا ${formatWaitTime(viewModel.retryAfter)}" else "ارسال دوباره کد",
        )
    }
}

@Composable
private fun AuthTitle(kicker: String, title: String, description: String) {
    Text(kicker, color = Leaf400, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
    Text(title, modifier = Modifier.padding(top = 5.dp), style = MaterialTheme.typography.headlineMedium)
    Text(
        text = description,
        modifier = Modifier.padding(top = 10.dp, bottom = 22.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )
}

/**
 * A single-line field whose keyboard Done action calls onSubmit, followed by a fixed gap so
 * stacked fields stay evenly spaced.
 */
@Composable
private fun AuthTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    keyboardType: KeyboardType,
    autoFocus: Boolean = false,
    onSubmit: () -> Unit,
) {
    // remember keeps a single FocusRequester across recompositions, so the modifier and the effect
    // refer to the same one.
    val focus = remember { FocusRequester() }
    // Keyed on autoFocus, so focus is requested once when the field enters composition, not on
    // every keystroke; each stage composes its own field, so a stage change focuses the new one.
    LaunchedEffect(autoFocus) { if (autoFocus) focus.requestFocus() }
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth().focusRequester(focus),
        textStyle = MaterialTheme.typography.bodyLarge.copy(textAlign = TextAlign.Left),
        label = { Text(label) },
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(onDone = { onSubmit() }),
        singleLine = true,
        shape = MaterialTheme.shapes.medium,
        colors = OutlinedTextFieldDefaults.colors(
            focusedContainerColor = Pine850.copy(alpha = 0.5f),
            unfocusedContainerColor = Pine850.copy(alpha = 0.35f),
            focusedBorderColor = Leaf400,
        ),
    )
    Spacer(Modifier.height(16.dp))
}

/**
 * Shows the first and last four characters, e.g. "09123456789" gives "0912•••6789"; values shorter
 * than 8 are shown unchanged.
 */
private fun maskMobile(value: String) = if (value.length >= 8) "${value.take(4)}•••${value.takeLast(4)}" else value

/**
 * Rounds up to the next whole unit: 59 stays "59" seconds, 61 gives (61+59)/60 = 2 minutes, 3600
 * gives 1 hour and 3601 gives 2 hours; zero or negative input falls into the seconds branch.
 */
private fun formatWaitTime(seconds: Int) = when {
    seconds < 60 -> "$seconds ثانیه"
    seconds < 3600 -> "${(seconds + 59) / 60} دقیقه"
    else -> "${(seconds + 3599) / 3600} ساعت"
}
