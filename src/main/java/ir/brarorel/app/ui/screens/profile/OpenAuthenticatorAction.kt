/*
 * Opens the setup's otpAuthUri with an ACTION_VIEW intent so another app can handle it. When no
 * activity can, it shows a hint to enter the key by hand instead.
 */
package ir.brarorel.app.ui.screens.profile

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.MutableState
import ir.brarorel.app.data.auth.MfaSetup

internal class OpenAuthenticatorAction(
    private val context: Context,
    private val setupState: MutableState<MfaSetup?>,
    private val errorState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        try {
            // This must only be invoked while setupState holds a setup, because the !! throws
            // otherwise and only ActivityNotFoundException is caught.
            val uri = Uri.parse(setupState.value!!.otpAuthUri)
            context.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {
            errorState.value =
                "برنامه Authenticator پیدا نشد؛ کلید دستی را در برنامه دلخواهت وارد کن."
        }
    }
}
