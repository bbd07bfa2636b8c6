package ir.brarorel.app.ui.screens.goals

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import ir.brarorel.app.data.banking.BankingRepository
import ir.brarorel.app.data.banking.UserIban
import ir.brarorel.app.data.goal.CreateGoalCommand
import ir.brarorel.app.data.goal.GoalRepository
import ir.brarorel.app.data.network.userFacingMessage
import ir.brarorel.app.domain.GoalProjection
import ir.brarorel.app.domain.goalCategories
import ir.brarorel.app.domain.normalizeDigits
import ir.brarorel.app.domain.projectGoal
import ir.brarorel.app.domain.suggestedContribution
import ir.brarorel.app.domain.validBajetProductUrl

import kotlinx.coroutines.launch

/** ViewModel of the goal form. The projection is a reactive read-only preview
 *  of the entered target, contribution and duration.
 *
 *  Every digit field is normalized at entry, so non-ASCII digits still parse
 *  with `toLongOrNull()`. */
class GoalFormViewModel(
    private val repository: GoalRepository,
    private val bankingRepository: BankingRepository,
) : ViewModel() {
    var name by mutableStateOf("")
    var category by mutableStateOf("")
    var productUrl by mutableStateOf("")
    /** Bank accounts (IBANs) the user can choose from. */
    var ibans by mutableStateOf<List<UserIban>>(emptyList())
        private set
    var selectedIbanId by mutableStateOf<Long?>(null)
    var target by mutableStateOf("")
    var durationMonths by mutableIntStateOf(1)
        private set
    var durationDays by mutableIntStateOf(0)
        private set
    var frequency by mutableStateOf("monthly")
    // Defaults to holding the whole saving in tether.
    var strategy by mutableStateOf("tether")
    var tetherShare by mutableIntStateOf(50)

    /** Editable daily/periodic amount. Until the user edits it, the suggestion is
     *  derived live from the target; once edited it holds its own value so a
     *  duration change doesn't silently overwrite a deliberate choice. */
    private var manualContribution by mutableStateOf("")
    var contributionEdited by mutableStateOf(false)
        private set
    var loading by mutableStateOf(false)
        private set
    var error by mutableStateOf<String?>(null)
        private set

    init {
        // IBANs for the account selector; default = stored default or the first one.
        viewModelScope.launch {
            // A failed IBAN fetch is swallowed. The list stays empty and selectedIbanId stays
            // null, with no error shown.
            runCatching { bankingRepository.listIbans() }
                .onSuccess { list ->
                    ibans = list
                    // An empty list leaves the selection null.
                    selectedIbanId = list.firstOrNull { it.isDefault }?.id
                        ?: list.firstOrNull()?.id
                }
        }
    }

    /**
     * While unedited, this is recomputed from target on every read, so duration and frequency
     * changes flow into the suggestion. A target that does not parse gives an empty string, not
     * "0".
     */
    val contribution: String
        get() = if (contributionEdited) manualContribution
        else target.toLongOrNull()?.let {
            suggestedContribution(it, durationMonths, frequency, durationDays).toString()
        }.orEmpty()

    /**
     * Null until both target and contribution parse as Long, so an empty or partial entry hides
     * the preview instead of projecting zeros.
     */
    val projection: GoalProjection?
        get() = target.toLongOrNull()?.let { t ->
            contribution.toLongOrNull()?.let { c ->
                projectGoal(t, c, durationMonths, frequency, durationDays)
            }
        }

    fun changeTarget(value: String) {
        // Capping at 14 characters keeps toLongOrNull far below Long's 19-digit limit, so a long
        // entry never turns into a null target.
        target = value.normalizeDigits().take(14)
        error = null
    }

    fun selectDuration(months: Int, days: Int = 0) {
        durationMonths = months
        durationDays = days
        // A week is always paid weekly.
        if (days == 7) frequency = "weekly"
        error = null
    }

    fun changeContribution(value: String) {
        manualContribution = value.normalizeDigits().take(14)
        contributionEdited = true
        error = null
    }

    /**
     * Clearing the flag hands contribution back to the derived suggestion.
     */
    fun resetContribution() {
        contributionEdited = false
        manualContribution = ""
    }

    fun submit(onCreated: (Long) -> Unit) {
        val t = target.toLongOrNull()
        // This may be the live suggestion rather than a typed value, so an untouched contribution
        // field still submits.
        val c = contribution.toLongOrNull()
        if (name.isBlank() || category !in goalCategories.map { it.id } ||
            t == null || t <= 0L || c == null || c <= 0L
        ) { error = "دسته، نام کالا، قیمت و مبلغ هر نوبت را کامل و درست وارد کن."; return }
        // The product link must be a valid Bajet product link.
        if (!validBajetProductUrl(productUrl.trim())) {
            error = "لینک کالا باید از سایت امن باجت‌مارکت باشد."
            return
        }
        // Only "balanced" uses the slider value. "tether" always sends 100, and any other strategy
        // sends 0, whatever tetherShare holds.
        val savePercent = when (strategy) {
            "tether" -> 100
            "balanced" -> tetherShare
            else -> 0
        }
        viewModelScope.launch {
            loading = true; error = null
            runCatching {
                repository.create(
                    CreateGoalCommand(
                        name = name.trim(),
                        category = category,
                        productUrl = productUrl.trim(),
                        targetToman = t,
                        durationMonths = durationMonths,
                        durationDays = durationDays,
                        contributionToman = c,
                        frequency = frequency,
                        strategy = strategy,
                        tetherShare = savePercent,
                        ibanId = selectedIbanId,
                    ),
                )
            }.onSuccess { onCreated(it.id) }
                .onFailure { error = it.userFacingMessage("هدف ثبت نشد. چند لحظه دیگر دوباره تلاش کن.") }
            // Runs after both success and failure, but only after onCreated has already been
            // called.
            loading = false
        }
    }
}
