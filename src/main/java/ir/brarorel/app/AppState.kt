package ir.brarorel.app

/**
 * The app's top-level phases; private, so only this file can use them.
 */
private enum class AppState {
    Checking,
    Onboarding,
    Guest,
    Authenticated
}
