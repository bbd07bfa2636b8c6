/*
 * Builds a new TicketsViewModel from the container's ticket repository each time it is invoked.
 */
package ir.brarorel.app

import ir.brarorel.app.data.AppContainer
import ir.brarorel.app.ui.screens.support.TicketsViewModel

internal class TicketsViewModelCreator(private val container: AppContainer) : () -> TicketsViewModel {
    override fun invoke(): TicketsViewModel {
        return TicketsViewModel(container.ticketRepository)
    }
}
