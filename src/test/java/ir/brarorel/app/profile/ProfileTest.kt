package ir.brarorel.app.profile

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkInfo
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import ir.brarorel.app.auth.resumeComposeUiDispatcher
import ir.brarorel.stubs.ApiStandIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The profile tab (job 13), driven from MainActivity against the API stand-in. */
@RunWith(AndroidJUnit4::class)
class ProfileTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Before
    fun signedInUser() {
        resumeComposeUiDispatcher()
        ApiStandIn.start()
        // Reset after start, so no users, IBANs, MFA secrets or queued failures remain from
        // another test; MOBILE must then exist for launchOn's session.
        ApiStandIn.reset()
        ApiStandIn.addUser(MOBILE)
    }

    @After
    fun close() = closeActivities()

    /**
     * Clicks the first node with the text after scrolling it into view, since labels can repeat on
     * the tab.
     */
    private fun ComposeTestRule.click(text: String) = onAllNodesWithText(text).onFirst().performScrollTo().performClick()

    /**
     * Finds the field by its label or current text, clears it, then types, so earlier input does
     * not get joined to the new text.
     */
    private fun ComposeTestRule.type(field: String, text: String) =
        onNode(hasSetTextAction() and hasText(field)).performScrollTo().apply { performTextClearance(); performTextInput(text) }

    @Test
    fun themeAvatarAndNotificationCards() {
        // The scenario is kept for the permission check at the end, which needs the activity.
        val scenario = rule.launchOn("حساب من")
        rule.waitFor("ظاهر دلخواه")

        // A failed save puts the chip back; a good one is stored on the server and in the session.
        ApiStandIn.failNext("PUT", "/auth/theme", message = "ذخیره نشد؛ آزمایشی")
        rule.click("☀️ روشن")
        rule.waitFor("ذخیره نشد؛ آزمایشی")
        // The failed save leaves the dark chip selected, so the choice reverted to the stored
        // theme.
        rule.onNodeWithText("🌙 تیره").assertIsSelected()
        rule.click("☀️ روشن")
        rule.waitFor("ترجیح ظاهری ذخیره شد")
        rule.onNodeWithText("☀️ روشن").assertIsSelected()
        assertEquals("light", ApiStandIn.lastBody("PUT", "/auth/theme")!!.getString("theme_preference"))
        // The saved theme is also copied into the stored session's user.
        assertEquals("light", app.container.sessionStore.user!!.themePreference)

        // Save is offered only for a different avatar; the saved one shows in the card's header.
        rule.onNodeWithText("ذخیرهٔ شخصیت حساب").assertIsNotEnabled()
        rule.click("ماه‌تاب")
        rule.onNodeWithText("ذخیرهٔ شخصیت حساب").assertIsEnabled().performScrollTo().performClick()
        rule.waitFor("شخصیت حساب ذخیره شد.")
        assertEquals("moon", ApiStandIn.lastBody("PUT", "/auth/avatar")!!.getString("avatar_id"))
        // Two images carry this description: the picker option and the card's header.
        assertEquals(2, rule.onAllNodesWithContentDescription("آواتار ماه‌تاب").fetchSemanticsNodes().size)
        // Disabled again because the selection now matches what was saved.
        rule.onNodeWithText("ذخیرهٔ شخصیت حساب").assertIsNotEnabled()

        // Notifications are off here, and the card's button asks MainActivity for the permission.
        rule.click("فعال‌سازی اعلان‌ها")
        rule.waitForIdle()
        // Robolectric records the last permission request on the activity's shadow, which shows
        // the button asked for POST_NOTIFICATIONS.
        scenario.onActivity {
            assertTrue(Manifest.permission.POST_NOTIFICATIONS in shadowOf(it).lastRequestedPermission.requestedPermissions)
        }
    }

    @Test
    fun mfaEnableShowsRecoveryCodesThenDisable() {
        rule.launchOn("حساب من")
        rule.waitFor("فعال‌کردن ورود دومرحله‌ای") // the button reads "preparing" until the status loads
        rule.click("فعال‌کردن ورود دومرحله‌ای")
        rule.waitFor("باز کردن Authenticator")
        val secret = ApiStandIn.mfaSecret(MOBILE)!!
        rule.click("باز کردن Authenticator")
        // The Authenticator button starts an activity for an otpauth link carrying the same
        // secret.
        val opened = shadowOf(app).nextStartedActivity.data.toString()
        assertTrue(opened.startsWith("otpauth://totp/") && "secret=$secret" in opened)

        rule.type("کد / بازیابی", "000000")
        rule.click("تأیید و فعال‌سازی")
        rule.waitFor("کد Authenticator درست نیست.")
        // A code computed from the secret, so the server accepts it.
        rule.type("کد / بازیابی", ApiStandIn.totp(secret))
        rule.click("تأیید و فعال‌سازی")
        rule.waitFor("کدهای بازیابی؛ فقط همین یک‌بار نمایش داده می‌شوند")
        rule.click("کپی همه کدها")
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copied text holds one recovery code per line.
        val codes = clipboard.primaryClip!!.getItemAt(0).text.lines()
        assertEquals(8, codes.size)
        // The first copied code is also shown on screen.
        rule.onNodeWithText(codes.first()).assertExists()
        // Confirming ends the session, which leaves the sign-in screen and clears the stored user.
        rule.click("ذخیره کردم؛ ورود دوباره")
        rule.waitFor(SIGN_IN)
        assertNull(app.container.sessionStore.user)
        // Closed before relaunching, so the old activity does not compose alongside the new one.
        closeActivities()

        // Signed in again: a malformed code is refused here, a wrong one by the server, a recovery code typed loosely disables MFA.
        rule.launchOn("حساب من")
        // Substring match, since the count is part of a longer status line.
        rule.waitFor("8 کد بازیابی", substring = true)
        // This normalises to eight letters, which the screen refuses without sending; the sixteen
        // letters next pass locally and the server rejects them.
        rule.type("کد / بازیابی", "AAAA-BBBB")
        rule.click("غیرفعال‌کردن")
        rule.waitFor("کد Authenticator یا یکی از کدهای بازیابی را وارد کن.")
        rule.type("کد / بازیابی", "AAAABBBBCCCCDDDD")
        rule.click("غیرفعال‌کردن")
        rule.waitFor("کد امنیتی درست نیست.")
        // Lowercase groups of four joined by dashes; the assertion below shows the app sends the
        // code back in its exact original form.
        val loose = codes.last().lowercase().chunked(4).joinToString("-")
        rule.type("کد / بازیابی", loose)
        rule.click("غیرفعال‌کردن")
        rule.waitFor(SIGN_IN)
        assertEquals(codes.last(), ApiStandIn.lastBody("POST", "/auth/mfa/totp/disable")!!.getString("code"))
        assertNull(ApiStandIn.mfaSecret(MOBILE))
    }

    @Test
    fun ibanAddDefaultAndRefusedDelete() {
        val linked = ApiStandIn.addIban(MOBILE, "IR120120000000000000000001", "حقوق")
        // A goal uses this IBAN, which is why deleting it is refused later.
        ApiStandIn.addGoal(MOBILE, "لپ‌تاپ", 50_000_000, ibanId = linked)
        rule.launchOn("حساب من")
        rule.waitFor("حقوق")

        // Label is cut at 60; the IBAN is normalised as typed and checked before anything is sent.
        rule.type("عنوان حساب", "پ".repeat(70))
        // The 70 typed letters are kept as 60.
        rule.onNode(hasSetTextAction() and hasText("پ".repeat(60))).assertExists()
        rule.type("عنوان حساب", "پس‌انداز")
        rule.type("شماره شبا", "ir۱۲ ۰۵۵")
        rule.onNode(hasSetTextAction() and hasText("IR12055")).assertExists()
        rule.click("افزودن و بررسی شبا")
        rule.waitFor("شماره شبا باید با IR شروع شود و ۲۴ رقم داشته باشد.")
        // The malformed IBAN is rejected before any POST /ibans is made.
        assertTrue(ApiStandIn.requests.none { it.startsWith("POST /ibans") })
        // Persian and ASCII digits can be mixed; both become ASCII digits in the body.
        rule.type("شماره شبا", "ir۱۲ ۰۵۵۰ 0000 0000 0000 0000 02")
        rule.click("افزودن و بررسی شبا")
        rule.waitFor("شبا ذخیره شد؛ تطبیق جیبیت فعلاً آزمایشی است.")
        assertEquals("IR120550000000000000000002", ApiStandIn.lastBody("POST", "/ibans")!!.getString("iban"))
        rule.waitFor("انتخاب به‌عنوان پیش‌فرض")

        // The new one becomes the default; the one a goal uses cannot be deleted.
        rule.click("انتخاب به‌عنوان پیش‌فرض")
        // Polls the repository on the test thread until the stored default is the new label, since
        // the screen gives no distinct sign.
        rule.waitUntil(10_000) {
            runBlocking { app.container.bankingRepository.listIbans() }.single { it.isDefault }.label == "پس‌انداز"
        }
        // The first delete button is expected to belong to the linked IBAN, as the refusal message
        // shows.
        rule.click("حذف")
        rule.waitFor("این شبا به هدفی وصل است و حذف نمی‌شود.")
        rule.onNodeWithText("حقوق").assertExists()

        // Saved, but the list reload after it fails: its error shows and the button is free again.
        ApiStandIn.failNext("GET", "/ibans", message = "فهرست نیامد؛ آزمایشی")
        rule.type("شماره شبا", "IR120550000000000000000003")
        rule.click("افزودن و بررسی شبا")
        rule.waitFor("فهرست نیامد؛ آزمایشی")
        // The add button is enabled again after the failed reload.
        rule.onNodeWithText("افزودن و بررسی شبا").assertIsEnabled()
    }

    @Test
    fun logoutAsksThenSignsOutAndStopsPushPolling() {
        // A test WorkManager runs on this thread, so no real worker outlives the test.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        // Granted before launch, so the tab shows notifications as on and push polling is
        // enqueued.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        rule.launchOn("حساب من")
        rule.waitFor("اعلان‌ها روشن‌اند")
        // Reads the state of the single job under this unique work name.
        val polling = { WorkManager.getInstance(app).getWorkInfosForUniqueWork("snbl_push_poll").get().single().state }
        assertEquals(WorkInfo.State.ENQUEUED, polling())

        rule.click("خروج از حساب")
        rule.waitFor("از حسابت خارج می‌شوی؟")
        // Declining closes the dialog and keeps the session.
        rule.onNodeWithText("نه، بمان").performClick()
        rule.onNodeWithText("از حسابت خارج می‌شوی؟").assertDoesNotExist()
        rule.click("خروج از حساب")
        rule.onNodeWithText("بله، خارج شو").performClick()
        rule.waitFor(SIGN_IN)
        assertTrue(ApiStandIn.requests.any { it.startsWith("POST /auth/logout") })
        assertNull(app.container.sessionStore.user)
        // Logout cancelled the polling work as well as clearing the session.
        assertEquals(WorkInfo.State.CANCELLED, polling())
    }
}
