package ir.brarorel.app

import ir.brarorel.app.data.AppContainer
import ir.brarorel.app.ui.screens.auth.AuthViewModel

/** Builds the auth screen's state from the current app container and account restriction. */
internal class AuthViewModelFactory(
    private val container: AppContainer,
) : () -> AuthViewModel {
    /**
     * The restriction message is read once per call, so each view model gets a snapshot of the
     * current value.
     */
    override fun invoke(): AuthViewModel = AuthViewModel(
        repository = container.authRepository,
        initialError = container.restrictionMessage.value,
    )
}
