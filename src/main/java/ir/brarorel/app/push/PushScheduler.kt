package ir.brarorel.app.push

import android.content.Context
import androidx.work.Configuration
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

/**
 * Starts and stops the periodic push poll that runs while the user is signed in.
 */
object PushScheduler {
    internal const val WORK_NAME = "snbl_push_poll"

    /**
     * One unique periodic job: scheduling again keeps the existing one and its timing. It waits for
     * a network connection and repeats at WorkManager's shortest period.
     */
    fun schedule(context: Context) {
        val request = PeriodicWorkRequestBuilder<PushPollWorker>(15, TimeUnit.MINUTES)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .build()
        workManager(context).enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, request)
    }

    fun cancel(context: Context) {
        workManager(context).cancelUniqueWork(WORK_NAME)
    }

    /**
     * The app ships no WorkManager start-up provider, so the first call sets it up with the default
     * configuration; one set up beforehand (e.g. by a test) is used as it is.
     */
    @Synchronized
    private fun workManager(context: Context): WorkManager {
        val appContext = context.applicationContext
        if (!WorkManager.isInitialized()) WorkManager.initialize(appContext, Configuration.Builder().build())
        return WorkManager.getInstance(appContext)
    }
}
