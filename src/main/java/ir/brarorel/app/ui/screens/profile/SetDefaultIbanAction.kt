/*
 * Click callback that marks one IBAN as the default in a coroutine and then reloads the list; a
 * failure in either step sets the error state with a fallback message.
 */
package ir.brarorel.app.ui.screens.profile

import androidx.compose.runtime.MutableState
import ir.brarorel.app.data.banking.BankingRepository
import ir.brarorel.app.data.banking.UserIban
import ir.brarorel.app.data.network.userFacingMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SetDefaultIbanAction(
    private val scope: CoroutineScope,
    private val repository: BankingRepository,
    private val item: UserIban,
    private val itemsState: MutableState<List<UserIban>>,
    private val errorState: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            runCatching {
                repository.setDefault(item.id)
                // Skipped if setDefault throws. Unlike SaveIbanAction, this action neither clears
                // an earlier error nor changes a loading state.
                reload(repository, itemsState)
            }.onFailure { errorState.value = it.userFacingMessage("شبای پیش\u200cفرض تغییر نکرد.") }
        }
    }
}
