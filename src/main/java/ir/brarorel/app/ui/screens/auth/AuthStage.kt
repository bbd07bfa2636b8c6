package ir.brarorel.app.ui.screens.auth

/**
 * The steps of the sign-in flow: mobile entry, sign-up identity, the SMS code and the second factor.
 */
enum class AuthStage {
    Login,
    Signup,
    Otp,
    Mfa,
}
