/*
 * Validates the typed IBAN before anything else, then saves it with its label in a coroutine,
 * setting the loading, error and notice states around the call. On success the field is reset and
 * the list is reloaded through the shared reload helper, which the delete and set-default actions
 * also use.
 */
package ir.brarorel.app.ui.screens.profile

import androidx.compose.runtime.MutableState
import ir.brarorel.app.data.banking.BankingRepository
import ir.brarorel.app.data.banking.UserIban
import ir.brarorel.app.data.network.userFacingMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SaveIbanAction(
    private val scope: CoroutineScope,
    private val ibanState: MutableState<String>,
    private val errorState: MutableState<String?>,
    private val loadingState: MutableState<Boolean>,
    private val noticeState: MutableState<String?>,
    private val repository: BankingRepository,
    private val labelState: MutableState<String>,
    private val itemsState: MutableState<List<UserIban>>
) : () -> Unit {
    override fun invoke() {
        val normalized = normalizeIban(ibanState.value)
        // Checked before launching, so invalid input never reaches the repository or changes the
        // loading state; for example, IR followed by 23 digits fails here.
        if (!Regex("^IR\\d{24}$").matches(normalized)) {
            errorState.value = "شماره شبا باید با IR شروع شود و ۲۴ رقم داشته باشد."
            return
        }
        scope.launch {
            loadingState.value = true
            // Clears the messages from an earlier attempt so that only this attempt's outcome is
            // shown.
            errorState.value = null
            noticeState.value = null
            runCatching {
                // A blank or whitespace-only label is replaced by a default label.
                val label = labelState.value.ifBlank { "حساب بانکی" }
                repository.addIban(normalized, label)
            }.onSuccess {
                ibanState.value = "IR"
                noticeState.value = if (it.status == "verified") "مالکیت شبا تأیید شد." else "شبا ذخیره شد؛ تطبیق جیبیت فعلاً آزمایشی است."
                // A reload failure is reported on its own, so the IBAN stays saved even when the
                // list is not refreshed.
                runCatching { reload(repository = repository, itemsState = itemsState) }.onFailure { errorState.value = it.userFacingMessage("فهرست شبا دریافت نشد.") }
            }.onFailure { errorState.value = it.userFacingMessage("شبا ثبت نشد.") }
            // Runs after both success and failure because runCatching catches the exception, so
            // loading is switched off either way.
            loadingState.value = false
        }
    }
}

/**
 * Replaces the whole list state with a fresh fetch. Exceptions propagate to the caller, and every
 * caller in these files wraps the call in runCatching.
 */
internal suspend fun reload(
    repository: BankingRepository,
    itemsState: MutableState<List<UserIban>>
) {
    itemsState.value = repository.listIbans()
}
