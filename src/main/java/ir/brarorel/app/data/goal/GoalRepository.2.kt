package ir.brarorel.app.data.goal

import org.json.JSONObject

/**
 * get* keys throw JSONException when missing; opt* fields fall back to "" or 0. userIbanId checks
 * has/isNull because optLong alone would give 0 for no IBAN.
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
 * Blank or missing bank and redirectUrl become null rather than "".
 */
internal fun JSONObject.toMandate(): DirectDebitMandate = DirectDebitMandate(
    id = getLong("id"),
    mode = getString("mode"),
    status = getString("status"),
    bank = optString("bank").takeIf { it.isNotBlank() },
    redirectUrl = optString("redirect_url").takeIf { it.isNotBlank() },
)
