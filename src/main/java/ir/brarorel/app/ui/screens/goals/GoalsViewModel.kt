package ir.brarorel.app.ui.screens.goals

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ir.brarorel.app.data.goal.Goal
import ir.brarorel.app.data.goal.GoalRepository
import ir.brarorel.app.data.network.userFacingMessage
import kotlinx.coroutines.launch

/**
 * Loads the user's goals on creation.
 *
 * `loading` starts `true` and is cleared at the end of `refresh`, whether
 * the request succeeds or fails, since any failure is caught and turned
 * into a user-facing error message.
 */
class GoalsViewModel(private val repository: GoalRepository) : ViewModel() {

    var goals: List<Goal> by mutableStateOf(emptyList())
        private set

    var loading: Boolean by mutableStateOf(true)
        private set

    var error: String? by mutableStateOf(null)
        private set

    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            // Set again for refreshes after the first load.
            loading = true
            // Drops an earlier failure's message so it doesn't linger through a retry.
            error = null
            // A failed refresh leaves `goals` unchanged, so the last loaded list stays visible
            // beside the error.
            runCatching { repository.list() }
                .onSuccess { goals = it }
                .onFailure { error = it.userFacingMessage("هدف‌هایت دریافت نشدند. اتصال را بررسی کن و دوباره تلاش کن.") }
            loading = false
        }
    }
}
