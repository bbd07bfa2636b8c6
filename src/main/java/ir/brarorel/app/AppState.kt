package ir.brarorel.app

/**
 * The app's top-level phases.
 */
internal enum class AppState {
    Checking,
    Onboarding,
    Guest,
    Authenticated
}
