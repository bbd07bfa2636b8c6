package ir.brarorel.app.profile

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import ir.brarorel.app.auth.resumeComposeUiDispatcher
import ir.brarorel.app.data.network.toAuthSession
import ir.brarorel.stubs.ApiStandIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Support tickets (job 14), driven from MainActivity against the API stand-in. */
@RunWith(AndroidJUnit4::class)
class TicketsTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Before
    fun signedInUser() {
        resumeComposeUiDispatcher()
        ApiStandIn.start()
        ApiStandIn.reset()
        ApiStandIn.addUser(MOBILE)
    }

    @After
    fun close() = closeActivities()

    /** Scrolls the lazy list on screen to a node, waiting for it to load. */
    private fun ComposeTestRule.scrollToInList(node: SemanticsMatcher) = waitUntil(timeoutMillis = 10_000) {
        // Retries until the first scrollable list can bring a matching node into composition.
        runCatching { onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(node) }.isSuccess
    }

    private fun ComposeTestRule.type(field: String, text: String) {
        val node = hasSetTextAction() and hasText(field)
        scrollToInList(node)
        onNode(node).apply { performTextClearance(); performTextInput(text) }
    }

    private fun ComposeTestRule.clickInList(text: String) {
        // Excludes text fields, so a message that was just typed into the reply box is not matched
        // as a sent message.
        val node = hasText(text) and !hasSetTextAction()
        scrollToInList(node)
        onNode(node).performClick()
    }

    /**
     * Exact match, so requests with a query string or a longer path are not counted.
     */
    private fun posts(path: String) = ApiStandIn.requests.count { it == "POST $path" }

    @Test
    fun newTicketAndReplyWithTheLengthRules() {
        rule.launchOn("پشتیبانی")
        rule.waitFor("هنوز گفتگویی نداری. از «پیام تازه» شروع کن.")
        rule.onNodeWithText("پیام تازه").performClick()
        rule.onNodeWithText("نظر").performClick()

        // Trimmed subject under 5 or message under 10 is refused here and nothing is sent.
        rule.type("موضوع", "  کوت  ")
        rule.type("پیام کامل", "پیامی برای سنبل")
        rule.clickInList("ثبت گفتگو")
        rule.waitFor("موضوع را دست‌کم ۵ نویسه و متن را دست‌کم ۱۰ نویسه بنویس.")
        rule.type("موضوع", "پیشنهاد نمودار")
        // Five characters, under the ten-character message minimum, with a valid subject this
        // time.
        rule.type("پیام کامل", "کوتاه")
        rule.clickInList("ثبت گفتگو")
        // Idle first, so any request the click could have caused would already be logged.
        rule.waitForIdle()
        assertEquals(0, posts("/tickets"))

        rule.type("پیام کامل", "لطفاً نمودار پیشرفت هدف را هفتگی هم نشان بدهید.")
        rule.clickInList("ثبت گفتگو")
        rule.waitFor("پیامت رسید. پاسخ را همین‌جا می‌بینی.")
        assertEquals("feedback", ApiStandIn.lastBody("POST", "/tickets")!!.getString("category"))
        // The user's own message appears under this author label.
        rule.scrollToInList(hasText("شما"))

        // A blank reply can't be sent, a short one shows the rule, a proper one is added.
        rule.scrollToInList(hasText("ارسال پاسخ"))
        // The reply button is disabled while the box is blank.
        rule.onNodeWithText("ارسال پاسخ").assertIsNotEnabled()
        // Five characters, so the length rule shows and nothing is sent.
        rule.type("پاسخ تو", "ممنون")
        rule.clickInList("ارسال پاسخ")
        rule.waitFor("پیام را دست‌کم ۱۰ نویسه بنویس.")
        assertTrue(ApiStandIn.requests.none { it.endsWith("/messages") })
        rule.type("پاسخ تو", "برای هدف‌های کوتاه‌مدت هم مفید است.")
        rule.clickInList("ارسال پاسخ")
        rule.waitFor("پیامت اضافه شد؛ منتظر پاسخ ما باش.")
        rule.scrollToInList(hasText("برای هدف‌های کوتاه‌مدت هم مفید است.") and !hasSetTextAction())

        rule.clickInList("بازگشت به فهرست")
        rule.waitFor("پیشنهاد نمودار")
        rule.onNodeWithText("منتظر پاسخ سنبل").assertExists()
    }

    @Test
    fun staffReplyShowsOnRefreshAndMorePagesLoad() {
        // Signed in before launch so the repository calls below are authenticated; the 11 tickets
        // are created through the app's own repository.
        app.container.sessionStore.save(ApiStandIn.issueSession(MOBILE).toAuthSession())
        val ids = runBlocking {
            (1..11).map { app.container.ticketRepository.create("question", "پرسش شماره $it", "متن پرسش شماره $it برای پشتیبانی").id }
        }
        rule.launchOn("پشتیبانی")
        // Ticket 11 shows on the first page while ticket 1 needs page two, so the newest ticket
        // comes first.
        rule.waitFor("پرسش شماره 11")
        assertTrue(ApiStandIn.requests.any { it == "GET /tickets?page=1&size=10" })

        // Added to ticket 11, the last one created.
        ApiStandIn.addStaffReply(ids.last(), "پاسخ پشتیبانی: بررسی شد.")
        rule.onNodeWithText("به‌روزرسانی گفتگوها").performClick()
        rule.waitFor("پاسخ داده شد")
        rule.clickInList("پرسش شماره 11")
        rule.scrollToInList(hasText("پاسخ پشتیبانی: بررسی شد."))
        // The staff message appears under this author label.
        rule.scrollToInList(hasText("سنبل"))
        rule.clickInList("بازگشت به فهرست")

        // Ten fit on page one; the more button loads page two, the last one, without a button.
        rule.clickInList("مشاهده گفتگوهای بیشتر")
        rule.scrollToInList(hasText("پرسش شماره 1"))
        // Page two was requested with the same size of 10.
        assertTrue("GET /tickets?page=2&size=10" in ApiStandIn.requests)
        // Scrolls the list back to its second item, near the top.
        rule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToIndex(1)
        rule.onNodeWithText("پرسش شماره 2").assertDoesNotExist()
        rule.onNodeWithText("مشاهده گفتگوهای بیشتر").assertDoesNotExist()
    }
}
