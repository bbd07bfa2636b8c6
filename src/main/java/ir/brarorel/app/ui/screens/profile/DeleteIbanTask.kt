/*
 * Deletes one saved IBAN through the repository and then reloads the shared list state. A failure
 * in either step sets the error state, with a fallback message passed to userFacingMessage.
 */
package ir.brarorel.app.ui.screens.profile

import androidx.compose.runtime.MutableState
import ir.brarorel.app.data.banking.BankingRepository
import ir.brarorel.app.data.banking.UserIban
import ir.brarorel.app.data.network.userFacingMessage

internal class DeleteIbanTask(
    private val repository: BankingRepository,
    private val item: UserIban,
    private val itemsState: MutableState<List<UserIban>>,
    private val errorState: MutableState<String?>
) {
    suspend fun delete() {
        runCatching {
            repository.delete(item.id)
            // Runs only if the delete call returned without throwing, so the list is not refetched
            // after a failed delete.
            reload(repository, itemsState)
        }.onFailure {
            errorState.value = it.userFacingMessage("شبای متصل به هدف قابل حذف نیست.")
        }
    }
}
