package ir.brarorel.app.data.banking

/** A goal's redemption request with its amounts in Toman. */
data class GoalRedemption(
    val id: Long,
    val goalId: Long,
    val goalName: String,
    val destinationIban: UserIban,
    val status: String,
    val grossToman: Long,
    val feeToman: Long,
    val netToman: Long,
    val requestedAt: String?,
)
