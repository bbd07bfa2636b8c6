/*
 * Renders the support-ticket screen, and all state and actions come from a shared
 * TicketsViewModel. TicketsScreen draws a common header, progress bar, error and notice, then
 * shows exactly one of three bodies: the new-ticket form, one ticket's conversation, or the paged
 * ticket list. Buttons in those bodies call newTicket, back, load, create and reply on the model,
 * and the screen redraws from the model's updated fields. Status and category codes are turned
 * into display labels by two local lookup functions.
 */
package ir.brarorel.app.ui.screens.support

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Send
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import ir.brarorel.app.data.support.Ticket
import ir.brarorel.app.data.support.TicketPage
import ir.brarorel.app.ui.components.BrandHeader
import ir.brarorel.app.ui.components.ErrorBanner

/**
 * Any category other than "problem" or "feedback", including unknown codes, gets the question
 * label.
 */
private fun categoryLabel(value: String): String = when (value) { "problem" -> "گزارش مشکل"; "feedback" -> "پیشنهاد و نظر"; else -> "سؤال" }
/**
 * Only "answered" and "closed" have their own labels, so every other status code, known or not,
 * shows the waiting label.
 */
private fun statusLabel(value: String): String = when (value) { "answered" -> "پاسخ داده شد"; "closed" -> "بسته‌شده"; else -> "منتظر پاسخ سنبل" }
@Composable
fun TicketsScreen(viewModel: TicketsViewModel) {
    val selected = viewModel.selected
    // Back is intercepted only while the form or a conversation is open, and it then returns to
    // the list through back(); on the list itself the system back action passes through.
    BackHandler(enabled = selected != null || viewModel.composing) { viewModel.back() }
    Column(Modifier.fillMaxSize().padding(horizontal = 18.dp, vertical = 16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        BrandHeader(compact = true)
        Text("گفتگو با سنبل", style = MaterialTheme.typography.headlineLarge, modifier = Modifier.padding(top = 16.dp))
        Text("سؤال، پیشنهاد یا مشکلت را بنویس و همین‌جا پیگیری کن.", color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.padding(top = 4.dp, bottom = 12.dp))
        // The bar shows only while busy and sits above the body, so it is visible in all three
        // views.
        if (viewModel.busy) LinearProgressIndicator(Modifier.fillMaxWidth())
        ErrorBanner(viewModel.error)
        viewModel.notice?.let { Text(it, color = MaterialTheme.colorScheme.primary, modifier = Modifier.padding(vertical = 8.dp)) }
        when {
            viewModel.composing -> NewTicketForm(viewModel)
            selected != null -> TicketConversation(selected, viewModel)
            else -> TicketList(viewModel)
        }
    }
}
@Composable private fun TicketList(model: TicketsViewModel) {
    val page = model.page
    Button({ model.newTicket() }, Modifier.fillMaxWidth()) { Icon(Icons.Outlined.Add, null); Spacer(Modifier.width(8.dp)); Text("پیام تازه") }
    // Refresh reloads the page already shown, or page 1 when nothing has loaded yet.
    TextButton({ model.load(page?.page ?: 1) }) { Icon(Icons.Outlined.Refresh, null); Spacer(Modifier.width(6.dp)); Text("به‌روزرسانی گفتگوها") }
    // The empty hint needs a loaded page with no items, so it stays hidden while page is still
    // null.
    if (page != null && page.items.isEmpty()) Text("هنوز گفتگویی نداری. از «پیام تازه» شروع کن.", color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.padding(top = 24.dp))
    // The list rows come from TicketListContent, built from the same page and model.
    LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(10.dp), content = TicketListContent(page, model))
}
/**
 * The last message, when the list carries one, stands in as the preview under the category.
 */
@Composable internal fun TicketCardContent(item: Ticket) {
    Column(Modifier.padding(14.dp)) {
        Text(item.subject, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Black)
        Text(categoryLabel(item.category), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelMedium)
        item.messages.lastOrNull()?.let { Text(it.body, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 2, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 8.dp)) }
        // The weighted spacer pushes the activity time to the far end of the row, and that time is
        // shown as its raw string.
        Row(Modifier.padding(top = 10.dp).fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) { Text(statusLabel(item.status), style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary); Spacer(Modifier.weight(1f)); Text(item.lastActivityAt, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
    }
}
/**
 * The more button shows only while pages after this one hold tickets, e.g. page 1 of count 15 with
 * size 10. It requests the page after the current one, e.g. page 2 loads page 3.
 */
@Composable internal fun TicketListFooter(page: TicketPage, viewModel: TicketsViewModel) {
    // With count 20 and size 10, page 2 gives 20 < 20, which is false, so the button hides once
    // the last full page is shown.
    if (page.page * page.size < page.count) OutlinedButton({ viewModel.load(page.page + 1) }, Modifier.fillMaxWidth()) { Text("مشاهده گفتگوهای بیشتر") }
}
@Composable private fun NewTicketForm(model: TicketsViewModel) {
    // Form fields are local remembered state starting at "problem" with empty text, so they reset
    // whenever the form leaves composition.
    var category by remember { mutableStateOf("problem") }; var subject by remember { mutableStateOf("") }; var body by remember { mutableStateOf("") }
    LazyColumn(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item { TextButton(model::back) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, null); Spacer(Modifier.width(4.dp)); Text("بازگشت") } }
        item { Text("گفتگوی تازه", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Black) }
        // Each chip is selected when its code equals the current category, so exactly one of the
        // three is highlighted.
        item { Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) { listOf("problem" to "مشکل","feedback" to "نظر","question" to "سؤال").forEach { item -> FilterChip(category == item.first, { category = item.first }, label = { Text(item.second) }) } } }
        item { OutlinedTextField(subject, { subject = it }, label = { Text("موضوع") }, singleLine = true, modifier = Modifier.fillMaxWidth()) }
        item { OutlinedTextField(body, { body = it }, label = { Text("پیام کامل") }, minLines = 7, modifier = Modifier.fillMaxWidth()) }
        // Category, subject and body are passed exactly as typed, with no trimming or emptiness
        // check here. The button is disabled only while the model is busy.
        item { Button({ model.create(category, subject, body) }, enabled = !model.busy, modifier = Modifier.fillMaxWidth()) { Text("ثبت گفتگو") } }
    }
}
@Composable private fun TicketConversation(ticket: Ticket, model: TicketsViewModel) {
    // Keying remember on the ticket id throws away a draft when another ticket is opened.
    var reply by remember(ticket.id) { mutableStateOf("") }
    // Clear the reply field whenever the message count changes.
    LaunchedEffect(ticket.messages.size) { reply = "" }
    LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item { TextButton(model::back) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, null); Spacer(Modifier.width(4.dp)); Text("بازگشت به فهرست") } }
        item { Text(ticket.subject, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Black); Text(categoryLabel(ticket.category), color = MaterialTheme.colorScheme.primary) }
        // A closed ticket shows its status in the error colour; every other status uses the
        // primary colour.
        item { Text(statusLabel(ticket.status), style = MaterialTheme.typography.labelMedium, color = if (ticket.status == "closed") MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary) }
        // Message ids serve as list keys, so they must be unique within a ticket, because the lazy
        // list rejects duplicate keys.
        items(ticket.messages, key = { it.id }) { message ->
            val mine = !message.fromStaff
            Column(Modifier.fillMaxWidth(), horizontalAlignment = if (mine) Alignment.End else Alignment.Start) {
                Text(if (mine) "شما" else "سنبل", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.padding(horizontal = 6.dp))
                // Bubbles take 92% of the width, which leaves the gap that shows which side a
                // message belongs to.
                Card(Modifier.fillMaxWidth(0.92f), colors = CardDefaults.cardColors(if (mine) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant)) { Text(message.body, modifier = Modifier.padding(12.dp), color = if (mine) MaterialTheme.colorScheme.onPrimaryContainer else MaterialTheme.colorScheme.onSurfaceVariant) }
            }
        }
        item { OutlinedTextField(reply, { reply = it }, label = { Text("پاسخ تو") }, minLines = 4, modifier = Modifier.fillMaxWidth()) }
        // A blank draft cannot be sent. After a successful reply the message count grows, and the
        // effect above clears the field. If the count stays the same, for example when the reply
        // fails, the draft is kept.
        item { Button({ model.reply(reply) }, enabled = !model.busy && reply.isNotBlank(), modifier = Modifier.fillMaxWidth()) { Icon(Icons.Outlined.Send, null); Spacer(Modifier.width(8.dp)); Text("ارسال پاسخ") } }
    }
}
