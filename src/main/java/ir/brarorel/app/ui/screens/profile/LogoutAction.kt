/*
 * Logs the user out in a coroutine launched from the given scope. It raises the loading flag for
 * the length of the repository call and calls onLoggedOut only after clearing it.
 */
package ir.brarorel.app.ui.screens.profile

import androidx.compose.runtime.MutableState
import ir.brarorel.app.data.auth.AuthRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LogoutAction(
    private val scope: CoroutineScope,
    private val repository: AuthRepository,
    private val onLoggedOut: () -> Unit,
    private val loadingState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            loadingState.value = true
            repository.logout()
            loadingState.value = false
            onLoggedOut()
        }
    }
}
