/*
 * Pairs a mode and an availability flag with the list of banks for that mode.
 */
package ir.brarorel.app.data.goal

data class BankAvailability(val mode: String, val available: Boolean, val banks: List<Bank>)
