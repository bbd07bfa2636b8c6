/*
 * Describes a direct debit mandate by id, mode and status. Its bank and redirect URL may be null.
 */
package ir.brarorel.app.data.goal

data class DirectDebitMandate(
    val id: Long,
    val mode: String,
    val status: String,
    val bank: String?,
    val redirectUrl: String?,
)
