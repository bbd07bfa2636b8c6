// STAND-IN for Google Play services' SMS User Consent API, which no registry here serves.
// Only the members the app calls. On a device the service broadcasts SMS_RETRIEVED_ACTION with a
// Status and a consent intent; here a test or the start command sends that broadcast itself.
package com.google.android.gms.auth.api.phone

import android.content.Context

object SmsRetriever {
    const val SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED"
    const val SEND_PERMISSION = "com.google.android.gms.auth.api.phone.permission.SEND"
    const val EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS"
    const val EXTRA_CONSENT_INTENT = "com.google.android.gms.auth.api.phone.EXTRA_CONSENT_INTENT"
    const val EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE"

    fun getClient(context: Context): SmsRetrieverClient = SmsRetrieverClient(context)
}

/** Remembers which sender the app listens for; the stand-in has no SMS inbox to watch. */
class SmsRetrieverClient(val context: Context) {
    /**
     * Returns nothing and only records the sender, unlike Play services, which returns a Task and
     * starts waiting for an SMS.
     */
    fun startSmsUserConsent(senderPhoneNumber: String?) {
        listening = true
        sender = senderPhoneNumber
    }

    companion object {
        @Volatile var listening = false
        @Volatile var sender: String? = null
    }
}
