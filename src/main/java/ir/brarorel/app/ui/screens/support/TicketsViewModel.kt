/*
 * Drives the support-conversation screen through Compose-observable state: the current ticket
 * page, the open ticket, compose mode, and busy, error and notice flags. Each network action
 * launches in viewModelScope, sets busy, clears error, calls the repository, and turns any failure
 * into a user-facing message. create and reply check trimmed text lengths before any request.
 * After a success they reload the ticket list, keeping the previous page if that reload fails.
 */
package ir.brarorel.app.ui.screens.support

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ir.brarorel.app.data.network.userFacingMessage
import ir.brarorel.app.data.support.Ticket
import ir.brarorel.app.data.support.TicketPage
import ir.brarorel.app.data.support.TicketRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class TicketsViewModel(private val repository: TicketRepository) : ViewModel() {
    var page by mutableStateOf<TicketPage?>(null)
        private set
    var selected by mutableStateOf<Ticket?>(null)
        private set
    var composing by mutableStateOf(false)
        private set
    var busy by mutableStateOf(false)
        private set
    var error by mutableStateOf<String?>(null)
        private set
    var notice by mutableStateOf<String?>(null)
        private set

    init {
        // Fetches the first page as soon as the model is built, so the screen starts with busy
        // set.
        load(1)
    }

    fun load(number: Int): Job = viewModelScope.launch {
        busy = true
        error = null
        runCatching { repository.list(number) }
            .onSuccess { page = it }
            .onFailure {
                error = it.userFacingMessage("گفتگوها دریافت نشدند. دوباره تلاش کن.")
            }
        // Reached after both outcomes because runCatching captures the exception.
        busy = false
    }

    fun newTicket() {
        composing = true
        selected = null
        error = null
        notice = null
    }

    /**
     * Leaves page and notice untouched, so a success notice survives returning to the list.
     */
    fun back() {
        composing = false
        selected = null
        error = null
    }

    fun open(id: Long): Job = viewModelScope.launch {
        busy = true
        error = null
        notice = null
        runCatching { repository.detail(id) }
            .onSuccess {
                selected = it
                composing = false
            }
            .onFailure {
                error = it.userFacingMessage("گفتگو دریافت نشد. دوباره تلاش کن.")
            }
        busy = false
    }

    fun create(category: String, subject: String, message: String): Job = viewModelScope.launch {
        val cleanSubject = subject.trim()
        val cleanMessage = message.trim()
        // Ranges are inclusive and apply after trimming, e.g. a message of two spaces, 'too
        // short', two spaces trims to 9 characters and is rejected. No request is sent and busy is
        // never set.
        if (cleanSubject.length !in 5..120 || cleanMessage.length !in 10..4000) {
            error = "موضوع را دست‌کم ۵ نویسه و متن را دست‌کم ۱۰ نویسه بنویس."
            return@launch
        }
        busy = true
        error = null
        notice = null
        runCatching { repository.create(category, cleanSubject, cleanMessage) }
            .onSuccess {
                selected = it
                composing = false
                notice = "پیامت رسید. پاسخ را همین‌جا می‌بینی."
                // A failed list reload is discarded so that a ticket that was created is not
                // reported as an error.
                page = runCatching { repository.list(1) }.getOrNull() ?: page
            }
            .onFailure {
                error = it.userFacingMessage("پیام ارسال نشد. دوباره تلاش کن.")
            }
        busy = false
    }

    fun reply(message: String): Job = viewModelScope.launch {
        // With no open ticket, the call ends silently without setting error.
        val ticket = selected ?: return@launch
        val cleanMessage = message.trim()
        if (cleanMessage.length !in 10..4000) {
            error = "پیام را دست‌کم ۱۰ نویسه بنویس."
            return@launch
        }
        busy = true
        error = null
        notice = null
        runCatching { repository.reply(ticket.id, cleanMessage) }
            .onSuccess {
                selected = it
                notice = "پیامت اضافه شد؛ منتظر پاسخ ما باش."
                // Reloads the page currently shown, or page 1 when none has loaded yet.
                page = runCatching { repository.list(page?.page ?: 1) }.getOrNull() ?: page
            }
            .onFailure {
                error = it.userFacingMessage("پیام ارسال نشد. دوباره تلاش کن.")
            }
        busy = false
    }
}
