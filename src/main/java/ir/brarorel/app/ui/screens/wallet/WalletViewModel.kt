/*
 * Holds the wallet screen's state in Compose-observable fields that only this class can set, and
 * starts a load as soon as it is created. Each refresh runs in viewModelScope: it raises loading
 * and clears the old error, then stores either the repository's snapshot or a message built from
 * the failure, and lowers loading last.
 */
package ir.brarorel.app.ui.screens.wallet

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ir.brarorel.app.data.network.userFacingMessage
import ir.brarorel.app.data.wallet.WalletRepository
import ir.brarorel.app.data.wallet.WalletSnapshot
import kotlinx.coroutines.launch

class WalletViewModel(
    private val repository: WalletRepository,
) : ViewModel() {
    var snapshot by mutableStateOf<WalletSnapshot?>(null)
        private set
    var loading by mutableStateOf(true)
        private set
    var error by mutableStateOf<String?>(null)
        private set

    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            loading = true
            error = null
            runCatching { repository.snapshot() }
                .onSuccess { snapshot = it }
                .onFailure {
                    snapshot = null
                    // Clearing the snapshot on failure keeps stale wallet data from showing beside
                    // the error.
                    error = it.userFacingMessage("اطلاعات ولت دریافت نشد. اتصال را بررسی کن و دوباره تلاش کن.")
                }
            loading = false
        }
    }
}
