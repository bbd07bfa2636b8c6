package ir.brarorel.app

import android.content.Context
import ir.brarorel.app.push.PushScheduler

internal class LogoutAction(
    private val context: Context,
    private val onLoggedOut: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Cancel scheduled push work before handing off to the logout callback.
        PushScheduler.cancel(context)
        // If cancel throws, the logout callback never runs.
        onLoggedOut()
    }
}
