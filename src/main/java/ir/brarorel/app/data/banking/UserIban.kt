package ir.brarorel.app.data.banking

/** A user's IBAN as returned by the server, with the number masked. */
data class UserIban(
    val id: Long,
    val label: String,
    val maskedIban: String,
    val bank: String?,
    val status: String,
    val isDefault: Boolean,
)
