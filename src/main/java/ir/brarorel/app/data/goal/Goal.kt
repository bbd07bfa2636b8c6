/*
 * Holds one goal record as toGoal parses it from the server; the last three fields have defaults,
 * so other callers may omit them.
 */
package ir.brarorel.app.data.goal

data class Goal(
    val id: Long, val name: String, val targetToman: Long, val durationMonths: Int,
    val contributionToman: Long, val frequency: String, val strategy: String,
    val tetherShare: Int, val userIbanId: Long?, val fundedToman: Long,
    val reachedAt: String?, val status: String, val createdAt: String,
    val category: String = "", val productUrl: String = "", val durationDays: Int = 0,
)
