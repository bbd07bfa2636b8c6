/*
 * Checks background push polling end to end against ApiStandIn: scheduling creates one unique
 * periodic work item, and a poll turns a queued server message into a system notification. The
 * worker runs directly through TestListenableWorkerBuilder rather than on WorkManager's schedule,
 * so each runPoll call is exactly one poll. Robolectric shadows expose the posted notifications
 * and the granted permissions. The steps must run in order: the session is saved before any poll,
 * the permission is granted only after the first poll, and cancel comes last.
 */
package ir.brarorel.app.shell

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import ir.brarorel.app.MainActivity
import ir.brarorel.app.SNBLApplication
import ir.brarorel.app.data.network.toAuthSession
import ir.brarorel.app.push.PushPollWorker
import ir.brarorel.app.push.PushScheduler
import ir.brarorel.stubs.ApiStandIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Push polling (job 15): the schedule, one notification per message, its link, cancelling. */
@RunWith(AndroidJUnit4::class)
class PushJobTest {
    private val app get() = ApplicationProvider.getApplicationContext<SNBLApplication>()

    /**
     * Looks up the unique work by its name; get blocks the test until the future completes.
     */
    private fun scheduled(): List<WorkInfo> =
        WorkManager.getInstance(app).getWorkInfosForUniqueWork("snbl_push_poll").get()

    /**
     * Calls doWork on the test thread and bypasses WorkManager's timing, so one call is exactly
     * one poll.
     */
    private fun runPoll() = runBlocking { TestListenableWorkerBuilder<PushPollWorker>(app).build().doWork() }

    @Test
    fun polledMessageIsNotifiedOnceAndCancelStopsTheSchedule() {
        ApiStandIn.start()
        ApiStandIn.reset()
        ApiStandIn.addUser(MOBILE)
        app.container.sessionStore.save(ApiStandIn.issueSession(MOBILE).toAuthSession())
        ApiStandIn.queuePush(MOBILE, "پاسخ پشتیبانی", "به تیکتت پاسخ دادیم.", "/tickets/7")
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

        PushScheduler.schedule(app)
        val work = scheduled().single()
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        assertTrue(PushPollWorker::class.java.name in work.tags)

        // Without the permission nothing is polled or shown.
        runPoll()
        assertEquals(0, notifications.allNotifications.size)
        // The request log shows that, without the permission, the worker never contacted the
        // server at all.
        assertTrue("POST /push/poll" !in ApiStandIn.requests)

        // Grants the runtime permission through Robolectric; nothing else about the app changes.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        runPoll()
        val posted = notifications.allNotifications.single()
        // savedIntent is the Intent wrapped inside the notification's PendingIntent, the one that
        // tapping would open.
        val opened = shadowOf(posted.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, opened.component?.className)
        assertEquals("/tickets/7", opened.getStringExtra("push_url"))
        runPoll()
        // The count stays at one, so a poll after the message was shown posts nothing new.
        assertEquals(1, notifications.allNotifications.size)

        PushScheduler.cancel(app)
        // A cancelled unique work item is still listed with state CANCELLED, so single still finds
        // it.
        assertEquals(WorkInfo.State.CANCELLED, scheduled().single().state)
    }

    private companion object {
        const val MOBILE = "09121234567"
    }
}
