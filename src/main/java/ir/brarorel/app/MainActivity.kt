/*
 * Hosts the Compose UI and turns platform events into Compose state that SNBLApp reads. When the
 * UI waits for an OTP, SMS user consent starts. A successful broadcast launches the consent
 * screen, and its result yields a six-digit code in smsCode until the UI clears it. Push URLs come
 * from the launch intent or onNewIntent, and a counter marks each arrival. The theme preference
 * starts from the stored user and styles both the theme and the system bars.
 */
package ir.brarorel.app

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.ContextCompat
import androidx.core.os.BundleCompat
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import ir.brarorel.app.domain.normalizeDigits
import ir.brarorel.app.ui.theme.SNBLTheme

class MainActivity : ComponentActivity() {
    private var receiverRegistered = false
    private val smsCode = mutableStateOf<String?>(null)
    private val notificationsAllowed = mutableStateOf(false)
    private val pushUrl = mutableStateOf<String?>(null)
    private val pushVersion = mutableIntStateOf(0)
    private val themePreference = mutableStateOf("dark")

    /**
     * The dialog result replaces the flag, so a denial also turns notifications off.
     */
    private val notificationPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        notificationsAllowed.value = it
    }

    /**
     * Cancelled or failed consent leaves smsCode as it was. Otherwise the first run of six allowed
     * digits is taken, so a seven-digit run gives its first six.
     */
    private val consentLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode != Activity.RESULT_OK) return@registerForActivityResult
            // A missing result or extra becomes an empty string, which cannot match, so nothing is
            // set.
            val message = result.data?.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE).orEmpty()
            // Six-digit code in Latin, Persian or Arabic-Indic digits
            Regex("[0-9\u06f0-\u06f9\u0660-\u0669]{6}").find(message)?.value
                ?.let { normalizeDigits(it) }
                ?.let { smsCode.value = it }
        }

    /**
     * Other actions and bundles without extras or a status are ignored. Only a SUCCESS status
     * launches the consent intent, and any other status is dropped without telling the UI.
     */
    private val smsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action != SmsRetriever.SMS_RETRIEVED_ACTION) return
            val bundle = intent.extras ?: return
            val status = BundleCompat.getParcelable(bundle, SmsRetriever.EXTRA_STATUS, Status::class.java) ?: return
            if (status.statusCode == CommonStatusCodes.SUCCESS) {
                BundleCompat.getParcelable(bundle, SmsRetriever.EXTRA_CONSENT_INTENT, Intent::class.java)
                    ?.let(consentLauncher::launch)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = (application as SNBLApplication).container
        // "dark" is used when no user is stored or the user has no preference.
        themePreference.value = container.sessionStore.user?.themePreference ?: "dark"
        pushUrl.value = intent?.getStringExtra("push_url")
        // Before Android 13 there is no runtime notification permission, so notifications count as
        // allowed.
        notificationsAllowed.value = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS,
            ) == PackageManager.PERMISSION_GRANTED
        // This runs once per activity instance. The receiverRegistered flag pairs it with the
        // unregister in onDestroy.
        registerSmsReceiver()
        // Bars start dark until the composition applies the stored preference.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
        )

        setContent {
            // Keyed on the preference, so the bars are restyled each time the user switches. Only
            // "light" gives light bars, and any other value gives dark ones.
            LaunchedEffect(themePreference.value) {
                enableEdgeToEdge(
                    statusBarStyle = if (themePreference.value == "light") SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT)
                        else SystemBarStyle.dark(Color.TRANSPARENT),
                    navigationBarStyle = if (themePreference.value == "light") SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT)
                        else SystemBarStyle.dark(Color.TRANSPARENT),
                )
            }
            SNBLTheme(light = themePreference.value == "light") {
                // onSmsCodeConsumed clears the code so one SMS is not delivered twice.
                SNBLApp(
                    container = container,
                    smsCode = smsCode.value,
                    onAwaitingOtp = ::startSmsConsent,
                    onSmsCodeConsumed = { smsCode.value = null },
                    notificationsAllowed = notificationsAllowed.value,
                    pushUrl = pushUrl.value,
                    pushVersion = pushVersion.intValue,
                    onThemePreferenceChanged = { themePreference.value = it },
                    onRequestNotifications = {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                        } else {
                            notificationsAllowed.value = true
                        }
                    },
                )
            }
        }
    }

    /**
     * setIntent keeps getIntent current. The counter changes even when the same URL arrives twice,
     * so the UI can react to a repeat tap.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        pushUrl.value = intent.getStringExtra("push_url")
        pushVersion.intValue += 1
    }

    override fun onDestroy() {
        if (receiverRegistered) unregisterReceiver(smsReceiver)
        super.onDestroy()
    }

    private fun registerSmsReceiver() {
        // Only senders holding SmsRetriever.SEND_PERMISSION can deliver. The receiver is exported
        // so the broadcast can reach it from outside the app.
        ContextCompat.registerReceiver(
            this,
            smsReceiver,
            IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION),
            SmsRetriever.SEND_PERMISSION,
            null,
            ContextCompat.RECEIVER_EXPORTED,
        )
        receiverRegistered = true
    }

    private fun startSmsConsent() {
        // A null sender means the next matching SMS from any sender can trigger consent. Results
        // arrive through smsReceiver.
        SmsRetriever.getClient(this).startSmsUserConsent(null)
    }
}
