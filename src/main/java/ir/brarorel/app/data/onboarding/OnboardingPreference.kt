/*
 * Stores whether onboarding has finished as one boolean in a private preferences file; it reads
 * false until markCompleted stores true.
 */
package ir.brarorel.app.data.onboarding

import android.content.Context
import android.content.SharedPreferences

class OnboardingPreference(context: Context) {
    private val preferences: SharedPreferences = context.applicationContext.getSharedPreferences(
        PREFERENCES_NAME,
        Context.MODE_PRIVATE,
    )

    fun hasCompleted(): Boolean = preferences.getBoolean(KEY_COMPLETED, false)

    fun markCompleted() {
        // apply updates the in-memory value at once and writes it to disk later, so hasCompleted
        // sees true right away.
        preferences.edit().putBoolean(KEY_COMPLETED, true).apply()
    }

    private companion object {
        const val PREFERENCES_NAME = "snbl_onboarding"
        const val KEY_COMPLETED = "onboarding_v1_completed"
    }
}
