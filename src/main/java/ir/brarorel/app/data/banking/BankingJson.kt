/*
 * Converts org.json server responses into banking data classes, and both toIbans and toRedemption
 * turn account objects into UserIban through toIban.
 */
package ir.brarorel.app.data.banking

import org.json.JSONArray
import org.json.JSONObject

internal fun JSONArray.toIbans(): List<UserIban> = buildList {
    for (i in 0 until length()) add(getJSONObject(i).toIban())
}

/**
 * A missing, JSON-null or blank bank becomes null, and a missing is_default reads as false.
 */
internal fun JSONObject.toIban(): UserIban = UserIban(
    id = getLong("id"),
    label = getString("label"),
    maskedIban = getString("masked_iban"),
    bank = optString("bank").takeUnless { isNull("bank") }?.ifBlank { null },
    status = getString("status"),
    isDefault = optBoolean("is_default"),
)

/**
 * Missing amounts read as 0, a missing or blank requested_at becomes null, and destination_iban
 * must be present.
 */
internal fun JSONObject.toRedemption(): GoalRedemption = GoalRedemption(
    id = getLong("id"),
    goalId = getLong("goal_id"),
    goalName = getString("goal_name"),
    destinationIban = getJSONObject("destination_iban").toIban(),
    status = getString("status"),
    grossToman = optLong("gross_toman"),
    feeToman = optLong("fee_toman"),
    netToman = optLong("net_toman"),
    requestedAt = optString("requested_at").ifBlank { null },
)
