/*
 * Holds the screen state for redeeming one goal to one of the user's IBANs. refresh loads the
 * goal, the IBAN list and any existing redemption, then picks an IBAN. confirm assigns the
 * selected IBAN to the goal and then requests the redemption. Compose reads these fields directly,
 * and only selectedIbanId can be set from outside.
 */
package ir.brarorel.app.ui.screens.redemption

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ir.brarorel.app.data.banking.BankingRepository
import ir.brarorel.app.data.banking.GoalRedemption
import ir.brarorel.app.data.banking.UserIban
import ir.brarorel.app.data.goal.Goal
import ir.brarorel.app.data.goal.GoalRepository
import ir.brarorel.app.data.network.userFacingMessage
import kotlinx.coroutines.launch

class RedemptionViewModel(
    private val goalRepository: GoalRepository,
    private val bankingRepository: BankingRepository,
    private val goalId: Long,
) : ViewModel() {
    var error by mutableStateOf<String?>(null)
        private set
    /**
     * Starts as true because init calls refresh right away, so the first frame shows loading and
     * not an empty screen.
     */
    var loading by mutableStateOf(true)
        private set
    var working by mutableStateOf(false)
        private set
    var goal by mutableStateOf<Goal?>(null)
        private set
    var ibans by mutableStateOf<List<UserIban>>(emptyList())
        private set
    var redemption by mutableStateOf<GoalRedemption?>(null)
        private set
    /**
     * The setter is public so the UI can change the choice, and each successful refresh overwrites
     * it.
     */
    var selectedIbanId by mutableStateOf<Long?>(null)

    init {
        refresh()
    }

    fun refresh() = viewModelScope.launch {
        loading = true
        error = null
        // The three loads run one after another, and if any of them throws, none of the fields are
        // updated, so the old values stay and only error is set.
        runCatching {
            val loadedGoal = goalRepository.detail(goalId).goal
            val loadedIbans = bankingRepository.listIbans()
            val activeRedemption = bankingRepository.redemption(goalId)
            Triple(loadedGoal, loadedIbans, activeRedemption)
        }.onSuccess { (loadedGoal, loadedIbans, activeRedemption) ->
            goal = loadedGoal
            ibans = loadedIbans
            redemption = activeRedemption
            // Prefer the redemption's destination, then the goal's IBAN, then the default one, then the first.
            selectedIbanId = activeRedemption?.destinationIban?.id
                ?: loadedGoal.userIbanId
                ?: loadedIbans.firstOrNull { it.isDefault }?.id
                ?: loadedIbans.firstOrNull()?.id
        }.onFailure {
            error = it.userFacingMessage("اطلاعات برداشت دریافت نشد.")
        }
        // This runs after either branch, so loading ends whether the load worked or failed.
        loading = false
    }

    fun confirm() {
        val ibanId = selectedIbanId
        if (ibanId == null) {
            error = "اول یک شماره شبا انتخاب کن."
            return
        }

        viewModelScope.launch {
            working = true
            error = null
            runCatching {
                // The assign call must finish before requestRedemption. If it throws, no
                // redemption is requested, and the created redemption replaces the one shown.
                bankingRepository.assign(goalId, ibanId)
                bankingRepository.requestRedemption(goalId)
            }.onSuccess { created ->
                redemption = created
            }.onFailure {
                error = it.userFacingMessage("درخواست تبدیل و واریز ثبت نشد.")
            }
            working = false
        }
    }
}
