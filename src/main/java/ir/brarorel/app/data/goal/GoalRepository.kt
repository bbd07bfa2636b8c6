/*
 * Wraps ApiClient calls for goals and direct-debit mandates, and turns each JSON response into a
 * Goal, GoalDetail, BankAvailability or DirectDebitMandate through the toGoal and toMandate
 * extensions at the bottom. Each method makes one request and casts the result to the JSON type it
 * expects, so a response of the other shape fails with ClassCastException. Required keys are read
 * with get calls, which throw JSONException when the key is absent. Optional keys fall back to
 * empty, zero or null values.
 */
package ir.brarorel.app.data.goal

import ir.brarorel.app.data.network.ApiClient
import org.json.JSONArray
import org.json.JSONObject

class GoalRepository(private val api: ApiClient) {

    suspend fun list(): List<Goal> {
        // The response must be a JSON array of goal objects, and one malformed element fails the
        // whole list.
        val array = api.request("GET", "/goals") as JSONArray
        return (0 until array.length()).map { array.getJSONObject(it).toGoal() }
    }

    /**
     * Sends every command field under snake_case keys and returns the created goal as the server
     * echoes it back.
     */
    suspend fun create(command: CreateGoalCommand): Goal {
        val body = JSONObject()
            .put("name", command.name)
            .put("category", command.category)
            .put("product_url", command.productUrl)
            .put("target_toman", command.targetToman)
            .put("duration_months", command.durationMonths)
            .put("duration_days", command.durationDays)
            .put("contribution_toman", command.contributionToman)
            .put("frequency", command.frequency)
            .put("strategy", command.strategy)
            .put("tether_share", command.tetherShare)
        // iban_id is sent only when the command has one, so a null leaves the key out instead of
        // sending JSON null.
        command.ibanId?.let { body.put("iban_id", it) }
        return (api.request("POST", "/goals", body) as JSONObject).toGoal()
    }

    suspend fun detail(goalId: Long): GoalDetail {
        // The detail response is a goal object that may also carry a nested mandate object.
        val json = api.request("GET", "/goals/$goalId") as JSONObject
        return GoalDetail(
            goal = json.toGoal(),
            mandate = json.optJSONObject("mandate")?.toMandate()
        )
    }

    suspend fun banks(): BankAvailability {
        val json = api.request("GET", "/direct-debit/banks") as JSONObject
        // A missing banks array gives an empty list rather than an error.
        val arr = json.optJSONArray("banks") ?: JSONArray()
        val banks = (0 until arr.length()).map {
            val b = arr.getJSONObject(it)
            // persianName falls back to name, so {"name":"X"} gives Bank("X", "X").
            Bank(b.getString("name"), b.optString("persianName", b.getString("name")))
        }
        // A missing mode reports "mock", and a missing available flag reads as false.
        return BankAvailability(
            json.optString("mode", "mock"),
            json.optBoolean("available"),
            banks
        )
    }

    /** Requests a direct-debit mandate for the goal, optionally at the given bank. */
    suspend fun createMandate(goalId: Long, bank: String?): DirectDebitMandate {
        val body = JSONObject()
        // With a null or blank bank the body stays an empty JSON object.
        if (!bank.isNullOrBlank()) body.put("bank", bank)
        return (api.request("POST", "/goals/$goalId/mandate", body) as JSONObject).toMandate()
    }
}

/**
 * userIbanId becomes null when the key is absent or JSON null, since optLong alone would give 0. A
 * blank reached_at also becomes null, while missing funded_toman and duration_days read as 0.
 */
internal fun JSONObject.toGoal(): Goal = Goal(
    id = getLong("id"),
    name = getString("name"),
    category = optString("category"),
    productUrl = optString("product_url"),
    targetToman = getLong("target_toman"),
    durationMonths = getInt("duration_months"),
    durationDays = optInt("duration_days"),
    contributionToman = getLong("contribution_toman"),
    frequency = getString("frequency"),
    strategy = getString("strategy"),
    tetherShare = getInt("tether_share"),
    userIbanId = optLong("user_iban_id").takeIf { has("user_iban_id") && !isNull("user_iban_id") },
    fundedToman = optLong("funded_toman"),
    reachedAt = optString("reached_at").takeIf { it.isNotBlank() },
    status = getString("status"),
    createdAt = optString("created_at"),
)

/**
 * bank and redirectUrl become null when missing or blank, while id, mode and status are required.
 */
internal fun JSONObject.toMandate(): DirectDebitMandate = DirectDebitMandate(
    id = getLong("id"),
    mode = getString("mode"),
    status = getString("status"),
    bank = optString("bank").takeIf { it.isNotBlank() },
    redirectUrl = optString("redirect_url").takeIf { it.isNotBlank() },
)
