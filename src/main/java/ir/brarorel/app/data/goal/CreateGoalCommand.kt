/*
 * Carries the fields needed to create a goal. Because ibanId is nullable, a goal can be built
 * without an IBAN.
 */
package ir.brarorel.app.data.goal

data class CreateGoalCommand(
    val name: String,
    val category: String,
    val productUrl: String,
    val targetToman: Long,
    val durationMonths: Int,
    val durationDays: Int,
    val contributionToman: Long,
    val frequency: String,
    val strategy: String,
    val tetherShare: Int,
    val ibanId: Long?,
)
