/*
 * Runs a phone sign-in flow through the Login, Signup, Otp and Mfa stages, holding Compose state
 * that the UI reads and only these methods write. continueLogin or continueSignup checks the input
 * and calls requestCode, which asks the repository for a one-time code, moves to Otp and starts
 * the resend countdown. verify then sends the code and either calls the caller's onSuccess, moves
 * to Mfa when a challenge comes back, or returns to Signup for the error cases it recognises.
 * verifyMfa sends the stored challenge with the typed code. Each new countdown replaces the
 * previous job, so one ticker at a time lowers retryAfter.
 */
package ir.brarorel.app.ui.screens.auth

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ir.brarorel.app.data.auth.AuthRepository
import ir.brarorel.app.data.network.ApiException
import ir.brarorel.app.data.network.userFacingMessage
import ir.brarorel.app.domain.isValidIranianMobile
import ir.brarorel.app.domain.isValidIranianNationalCode
import ir.brarorel.app.domain.normalizeDigits
import ir.brarorel.app.domain.normalizeIranianMobile
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AuthViewModel(
    private val repository: AuthRepository,
    initialError: String? = null,
) : ViewModel() {
    var stage by mutableStateOf(AuthStage.Login)
        private set
    var mobile by mutableStateOf("")
        private set
    var nationalCode by mutableStateOf("")
        private set
    var birthDate by mutableStateOf("")
        private set
    var otp by mutableStateOf("")
        private set
    var mfaCode by mutableStateOf("")
        private set
    /**
     * Set only from a verify response that requires MFA, and cleared by back; verifyMfa sends it
     * unchanged.
     */
    private var mfaChallenge by mutableStateOf("")
    /**
     * Either "login" or "signup". It changes only after a successful requestCode, so a failed
     * request leaves the earlier purpose for verify and resend.
     */
    var purpose by mutableStateOf("login")
        private set
    var loading by mutableStateOf(false)
        private set
    /**
     * Starts as initialError so a message passed at construction shows at once; every change*
     * method and each new request clears it.
     */
    var error by mutableStateOf(initialError)
        private set
    /**
     * Seconds left before resend is allowed; resend does nothing while this is not zero.
     */
    var retryAfter by mutableIntStateOf(0)
        private set
    /**
     * Stays 120 until the first successful request replaces it with the server's expiresIn, so
     * otpExpiryLabel shows whole minutes for 120 and seconds for a value such as 90.
     */
    var otpExpiresIn by mutableIntStateOf(120)
        private set
    var deliveryUnconfirmed by mutableStateOf(false)
        private set

    private var countdown: Job? = null

    // Whole minutes are shown in minutes, anything else in seconds.
    val otpExpiryLabel: String
        get() = if (otpExpiresIn % 60 == 0) "${otpExpiresIn / 60} دقیقه" else "$otpExpiresIn ثانیه"

    fun changeMobile(value: String) {
        // Digits are normalised and cut to 13 characters; continueLogin later replaces the value
        // with its normalizeIranianMobile form.
        mobile = value.normalizeDigits().take(13)
        error = null
    }

    fun changeNationalCode(value: String) {
        nationalCode = value.normalizeDigits().take(10)
        error = null
    }

    fun changeBirthDate(value: String) {
        birthDate = value
        error = null
    }

    fun changeOtp(value: String) {
        otp = value.normalizeDigits().take(6)
        error = null
    }

    fun applyOtpFromSms(value: String) = changeOtp(value)

    fun changeMfaCode(value: String) {
        // Uppercasing and dropping dashes and spaces turns "abcd-efgh ijkl-mnop" into
        // "ABCDEFGHIJKLMNOP", the 16-character form verifyMfa accepts as a recovery code.
        mfaCode = value.normalizeDigits().uppercase()
            .filterNot { it == '-' || it.isWhitespace() }
            .take(16)
        error = null
    }

    fun continueLogin() {
        val number = mobile.normalizeIranianMobile()
        if (!number.isValidIranianMobile()) {
            error = "شماره را با ۰۹ وارد کن؛ مثل ۰۹۱۲۱۲۳۴۵۶۷."
            return
        }
        // Storing the normalised number means requestOtp and the later verifyOtp receive the same
        // mobile value.
        mobile = number
        requestCode("login")
    }

    fun continueSignup() {
        if (!nationalCode.isValidIranianNationalCode()) {
            error = "کد ملی باید ۱۰ رقم باشد. دوباره بررسی\u200cاش کن."
            return
        }
        if (!isValidPersianBirthDate(birthDate)) {
            error = "تاریخ تولدت را از تقویم شمسی انتخاب کن."
            return
        }
        requestCode("signup")
    }

    fun verify(onSuccess: () -> Unit) {
        // Accepts exactly six digits; changeOtp already caps the length at six.
        if (!otp.matches(Regex("^\\d{6}$"))) {
            error = "کد ۶ رقمی داخل پیامک را وارد کن."
            return
        }
        viewModelScope.launch {
            loading = true
            error = null
            runCatching {
                repository.verifyOtp(
                    mobile = mobile,
                    purpose = purpose,
                    code = otp,
                    nationalCode = nationalCode.takeIf { purpose == "signup" },
                    birthDate = birthDate.takeIf { purpose == "signup" },
                )
            }.onSuccess { verification ->
                val challenge = verification.mfaChallenge
                // MFA is entered only when the flag is set and a non-blank challenge is present; a
                // flag without a challenge counts as a completed sign-in.
                if (verification.mfaRequired && !challenge.isNullOrBlank()) {
                    mfaChallenge = challenge
                    mfaCode = ""
                    stage = AuthStage.Mfa
                } else {
                    onSuccess()
                }
            }.onFailure { failure ->
                if (purpose == "login" && failure is ApiException && failure.status == 404) {
                    stage = AuthStage.Signup
                    otp = ""
                } else if (purpose == "signup" && failure is ApiException && failure.errorKey in setOf(
                        "identity does not match account",
                        "identity details do not match",
                        "identity verification unavailable",
                    )
                ) {
                    // These three error keys keep the user on Signup with the code cleared and a
                    // matching message; any other failure stays on the current stage with the
                    // generic text.
                    stage = AuthStage.Signup
                    otp = ""
                    error = when (failure.errorKey) {
                        "identity does not match account" -> "این شماره موبایل با کد ملی واردشده هم\u200cخوانی ندارد. اطلاعاتت را بررسی کن و کد تازه بگیر."
                        "identity details do not match" -> "کد ملی و تاریخ تولدت با اطلاعات ثبت\u200cشده هم\u200cخوانی ندارد. بررسی\u200cشان کن و کد تازه بگیر."
                        else -> "فعلاً نمی\u200cتونیم اطلاعات هویتی\u200cات رو بررسی کنیم. کمی بعد کد تازه بگیر."
                    }
                } else {
                    error = failure.userFacingMessage("این کد درست نیست یا اعتبارش تمام شده. دوباره بررسی کن یا کد تازه بگیر.")
                }
            }
            loading = false
        }
    }

    fun verifyMfa(onSuccess: () -> Unit) {
        // Accepts a six-digit authenticator code or 16 characters from A–Z and 2–7 as a recovery
        // code.
        if (!mfaCode.matches(Regex("^\\d{6}$")) && !mfaCode.matches(Regex("^[A-Z2-7]{16}$"))) {
            error = "کد ۶ رقمی Authenticator یا یکی از کدهای بازیابی را وارد کن."
            return
        }
        viewModelScope.launch {
            loading = true
            error = null
            runCatching { repository.verifyMfa(mfaChallenge, mfaCode) }
                .onSuccess { onSuccess() }
                .onFailure { failure ->
                    error = failure.userFacingMessage("کد امنیتی درست نیست یا زمان این مرحله تمام شده است.")
                }
            loading = false
        }
    }

    fun resend() { if (retryAfter == 0) requestCode(purpose) }

    fun back() {
        error = null
        otp = ""
        // From Otp the user returns to whichever form requested the code; Mfa always goes back to
        // Login. The challenge and typed codes are cleared so a later attempt starts fresh.
        stage = when (stage) {
            AuthStage.Mfa -> AuthStage.Login
            AuthStage.Otp -> if (purpose == "signup") AuthStage.Signup else AuthStage.Login
            AuthStage.Signup -> AuthStage.Login
            AuthStage.Login -> AuthStage.Login
        }
        mfaCode = ""
        mfaChallenge = ""
    }

    private fun requestCode(requestPurpose: String) {
        viewModelScope.launch {
            loading = true
            error = null
            runCatching {
                repository.requestOtp(
                    mobile = mobile,
                    purpose = requestPurpose,
                    nationalCode = nationalCode.takeIf { requestPurpose == "signup" },
                    birthDate = birthDate.takeIf { requestPurpose == "signup" },
                )
            }.onSuccess { result ->
                purpose = requestPurpose
                stage = AuthStage.Otp
                otp = ""
                otpExpiresIn = result.expiresIn
                // True only for the "sms_unconfirmed" delivery value; any other value clears the
                // flag.
                deliveryUnconfirmed = result.delivery == "sms_unconfirmed"
                startCountdown(result.retryAfter)
            }.onFailure { failure ->
                if (requestPurpose == "login" && failure is ApiException && failure.status == 404) {
                    stage = AuthStage.Signup
                } else {
                    // A 429 with a positive wait starts the countdown so resend stays blocked for
                    // that long, and the error message is still shown.
                    if (failure is ApiException && failure.status == 429 && failure.retryAfterSeconds > 0) {
                        startCountdown(failure.retryAfterSeconds)
                    }
                    error = failure.userFacingMessage("کد تأیید ارسال نشد. چند لحظه دیگر دوباره تلاش کن.")
                }
            }
            loading = false
        }
    }

    private fun startCountdown(seconds: Int) {
        // Cancelling the previous job keeps two loops from both lowering retryAfter;
        // startCountdown(60) counts 60 down to 0 over about one minute.
        countdown?.cancel()
        retryAfter = seconds
        countdown = viewModelScope.launch {
            // The loop runs in viewModelScope, so it stops when the view model is cleared; a start
            // value of 0 skips it entirely.
            while (retryAfter > 0) {
                delay(1000)
                retryAfter--
            }
        }
    }
}
