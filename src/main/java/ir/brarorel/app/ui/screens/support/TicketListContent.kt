package ir.brarorel.app.ui.screens.support

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.Modifier
import ir.brarorel.app.data.support.TicketPage

/**
 * Being a (LazyListScope) -> Unit, an instance can be passed directly as lazy list content.
 */
internal class TicketListContent(
    private val page: TicketPage?,
    private val viewModel: TicketsViewModel,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyListScope: LazyListScope) {
        // Ticket ids serve as list keys, so they must be unique within a page or Compose throws; a
        // null page shows no cards.
        lazyListScope.items(
            items = page?.items.orEmpty(),
            key = { ticket -> ticket.id },
        ) { ticket ->
            Card(
                onClick = { viewModel.open(ticket.id) },
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainer),
            ) { TicketCardContent(ticket) }
        }
        // Footer shown only while more tickets exist than the current page holds.
        // For example, count 45 with size 20 shows the footer, while count 20 with size 20 does
        // not.
        if (page != null && page.count > page.size) {
            lazyListScope.item { TicketListFooter(page = page, viewModel = viewModel) }
        }
    }
}
