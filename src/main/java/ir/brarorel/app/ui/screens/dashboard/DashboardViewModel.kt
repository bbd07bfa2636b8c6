/*
 * Holds the dashboard screen's state as Compose snapshot state: market and goal data loaded in
 * parallel, plus an engagement summary fetched by recording a visit. Construction starts both the
 * first load and a visit record, and refresh() reruns the load under the refreshing flag instead
 * of loading. Each source's result is applied on its own, so one failure keeps the other's data
 * and adds its own message to error.
 */
package ir.brarorel.app.ui.screens.dashboard

import android.os.SystemClock
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ir.brarorel.app.data.engagement.EngagementRepository
import ir.brarorel.app.data.goal.Goal
import ir.brarorel.app.data.goal.GoalRepository
import ir.brarorel.app.data.market.MarketRepository
import ir.brarorel.app.data.market.MarketSnapshot
import ir.brarorel.app.domain.engagement.EngagementSummary
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class DashboardViewModel(
    private val marketRepository: MarketRepository,
    private val goalRepository: GoalRepository,
    private val engagementRepository: EngagementRepository,
) : ViewModel() {

    var loading by mutableStateOf(true); private set
    var refreshing by mutableStateOf(false); private set
    var market by mutableStateOf<MarketSnapshot?>(null); private set
    var goals by mutableStateOf<List<Goal>>(emptyList()); private set
    var error by mutableStateOf<String?>(null); private set
    var goalsAvailable by mutableStateOf(false); private set
    var engagement by mutableStateOf<EngagementSummary?>(null); private set
    var engagementLoading by mutableStateOf(true); private set
    var engagementError by mutableStateOf(false); private set
    /**
     * Elapsed-realtime of the last started visit attempt; 0 means none yet, which lets the first
     * call through.
     */
    private var lastEngagementAttemptAt = 0L

    init {
        load(isRefresh = false)
        recordVisit()
    }

    fun refresh() {
        load(isRefresh = true)
    }

    fun recordVisit(force: Boolean = false) {
        val now = SystemClock.elapsedRealtime()
        // Unless forced, skip if the last attempt was less than five minutes ago
        if (!force && lastEngagementAttemptAt > 0L && now - lastEngagementAttemptAt < 300_000L) return
        // Stamped before launching, so calls during an in-flight request are throttled too: an
        // attempt at 1,000,000 ms makes a call at 1,200,000 ms return, since 200,000 < 300,000.
        lastEngagementAttemptAt = now
        viewModelScope.launch {
            engagementLoading = true
            engagementError = false
            runCatching { engagementRepository.recordVisit() }
                .onSuccess { engagement = it }
                .onFailure { engagementError = true }
            engagementLoading = false
        }
    }

    private fun load(isRefresh: Boolean) {
        viewModelScope.launch {
            if (isRefresh) refreshing = true else loading = true
            error = null
            // Each async wraps its call in runCatching, so a thrown error becomes a Result and
            // does not cancel the sibling request or the scope.
            val (marketResult, goalsResult) = coroutineScope {
                val marketDeferred = async { runCatching { marketRepository.snapshot() } }
                val goalsDeferred = async { runCatching { goalRepository.list() } }
                marketDeferred.await() to goalsDeferred.await()
            }
            // On failure the previous snapshot stays, so a failed refresh still shows older
            // prices.
            marketResult.onSuccess { market = it }
            goalsResult.onSuccess {
                goals = it
                goalsAvailable = true
            }.onFailure {
                // The previous goal list is kept; only the flag reports that it is not current.
                goalsAvailable = false
            }

            val messages = buildList {
                if (marketResult.isFailure) add("قیمت\u200cهای تازه دریافت نشدند.")
                if (goalsResult.isFailure) add("هدف\u200cهایت دریافت نشدند.")
            }
            // One sentence per failed source, then a shared closing sentence; with both
            // succeeding, error is cleared.
            error = if (messages.isEmpty()) null else messages.joinToString(" ") + " اتصال را بررسی کن و دوباره تلاش کن."
            // Both flags are reset whichever one this run set.
            loading = false
            refreshing = false
        }
    }
}
