/*
 * Gives the click handler that starts two-factor setup: each call launches runMfaSetup on the
 * given scope, and runMfaSetup works through the shared loading, error and setup state holders
 * passed in here.
 */
package ir.brarorel.app.ui.screens.profile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import ir.brarorel.app.data.auth.AuthRepository
import ir.brarorel.app.data.auth.MfaSetup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun rememberMfaSetupAction(
    scope: CoroutineScope,
    loadingState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    repository: AuthRepository,
    setupState: MutableState<MfaSetup?>,
): () -> Unit = remember(
    scope,
    loadingState,
    errorState,
    repository,
    setupState,
) {
    {
        scope.launch {
            runMfaSetup(
                loadingState = loadingState,
                errorState = errorState,
                repository = repository,
                setupState = setupState,
            )
        }
    }
}
