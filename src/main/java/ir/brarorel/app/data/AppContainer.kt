/*
 * Builds one of each store and repository from a Context, with all network repositories sharing a
 * single ApiClient tied to the session store. When the client reports a revoked session, the
 * callback keeps its message in restrictionMessage, a Compose state the UI can read, and emits on
 * sessionExpired. Properties initialize top to bottom, so the store and both signals must come
 * before apiClient, and apiClient before the repositories.
 */
package ir.brarorel.app.data

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import ir.brarorel.app.data.auth.AuthRepository
import ir.brarorel.app.data.banking.BankingRepository
import ir.brarorel.app.data.engagement.EngagementRepository
import ir.brarorel.app.data.goal.GoalRepository
import ir.brarorel.app.data.market.MarketRepository
import ir.brarorel.app.data.network.ApiClient
import ir.brarorel.app.data.onboarding.OnboardingPreference
import ir.brarorel.app.data.push.PushPreference
import ir.brarorel.app.data.push.PushRepository
import ir.brarorel.app.data.session.SessionStore
import ir.brarorel.app.data.support.TicketRepository
import ir.brarorel.app.data.wallet.WalletRepository
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Application-scoped service locator.
 */
class AppContainer(context: Context) {
    val sessionStore: SessionStore = SessionStore(context)
    val onboardingPreference: OnboardingPreference = OnboardingPreference(context)
    /**
     * The one-slot buffer lets the non-suspending tryEmit succeed without waiting for slow
     * collectors; a second signal while the slot is full is dropped.
     */
    val sessionExpired: MutableSharedFlow<Unit> = MutableSharedFlow(extraBufferCapacity = 1)
    val restrictionMessage: MutableState<String?> = mutableStateOf(null)
    val apiClient: ApiClient = ApiClient(
        sessionStore,
        // Invoked when the session is revoked: keep the message and signal expiry.
        { message ->
            restrictionMessage.value = message
            // The message is set first, so a collector reacting to expiry can already read it.
            sessionExpired.tryEmit(Unit)
        }
    )

    val authRepository: AuthRepository = AuthRepository(apiClient, sessionStore)
    val marketRepository: MarketRepository = MarketRepository(apiClient)
    val goalRepository: GoalRepository = GoalRepository(apiClient)
    val walletRepository: WalletRepository = WalletRepository(apiClient)
    val ticketRepository: TicketRepository = TicketRepository(apiClient)
    val bankingRepository: BankingRepository = BankingRepository(apiClient)
    val engagementRepository: EngagementRepository = EngagementRepository(apiClient)
    val pushPreference: PushPreference = PushPreference(context)
    val pushRepository: PushRepository = PushRepository(apiClient, pushPreference)
}
