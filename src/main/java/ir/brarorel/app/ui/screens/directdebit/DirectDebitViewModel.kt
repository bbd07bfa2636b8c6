/*
 * Holds the Compose-observable state for a goal's direct-debit screen. load fetches the goal
 * detail and bank availability in parallel and publishes both, while createMandate sends the
 * selected bank to the repository and patches the cached detail with the returned mandate. loading
 * starts true, so the screen shows a waiting state until load finishes. error is cleared at the
 * start of each request and set on failure. While bankInfo is still null, createMandate's
 * live-mode bank check is skipped.
 */
package ir.brarorel.app.ui.screens.directdebit

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ir.brarorel.app.data.goal.BankAvailability
import ir.brarorel.app.data.goal.DirectDebitMandate
import ir.brarorel.app.data.goal.GoalDetail
import ir.brarorel.app.data.goal.GoalRepository
import ir.brarorel.app.data.network.userFacingMessage
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class DirectDebitViewModel(
    private val repository: GoalRepository,
    private val goalId: Long,
) : ViewModel() {
    var detail by mutableStateOf<GoalDetail?>(null)
        private set
    var bankInfo by mutableStateOf<BankAvailability?>(null)
        private set
    var selectedBank by mutableStateOf("")
    var loading by mutableStateOf(true)
        private set
    var submitting by mutableStateOf(false)
        private set
    var error by mutableStateOf<String?>(null)
        private set

    fun load() {
        viewModelScope.launch {
            loading = true
            error = null
            runCatching {
                // coroutineScope ties both async calls together, so a failure in either cancels
                // the other and reaches runCatching as one exception; neither field is set unless
                // both calls succeed.
                coroutineScope {
                    val d = async { repository.detail(goalId) }
                    val b = async { repository.banks() }
                    d.await() to b.await()
                }
            }.onSuccess { (goal, banks) ->
                detail = goal
                bankInfo = banks
            }.onFailure {
                error = it.userFacingMessage("اطلاعات برداشت دوره‌ای دریافت نشد. دوباره تلاش کن.")
            }
            // Reset after success and failure alike.
            loading = false
        }
    }

    fun createMandate(onCreated: (DirectDebitMandate) -> Unit) {
        // In live mode a bank has to be chosen before a mandate can be requested.
        if (bankInfo?.mode == "live" && selectedBank.isBlank()) {
            error = "بانکی را انتخاب کن که می‌خواهی از آن پرداخت کنی."
            return
        }
        viewModelScope.launch {
            submitting = true
            error = null
            runCatching {
                // A blank selection is sent as null, which can only happen outside live mode.
                repository.createMandate(goalId, selectedBank.ifBlank { null })
            }.onSuccess { mandate ->
                detail = detail?.copy(mandate = mandate)
                onCreated(mandate)
            }.onFailure {
                error = it.userFacingMessage(
                    "نتیجه تأیید مشخص نشد. دوباره درخواست نده و چند لحظه دیگر وضعیت را بررسی کن.",
                )
            }
            submitting = false
        }
    }
}
