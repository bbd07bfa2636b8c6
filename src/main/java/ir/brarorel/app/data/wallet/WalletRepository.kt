/*
 * Fetches the wallet over ApiClient and maps its JSON into a WalletSnapshot and its WalletPosition
 * list. Required fields are read with getLong/getString, so a missing one throws a JSONException.
 * Optional amounts go through optNullableLong.
 */
package ir.brarorel.app.data.wallet

import ir.brarorel.app.data.network.ApiClient
import org.json.JSONObject

class WalletRepository(private val api: ApiClient) {
    suspend fun snapshot(): WalletSnapshot {
        // The cast throws ClassCastException if the response body is not a JSON object.
        val json = api.request("GET", "/wallet") as JSONObject
        val positions = json.getJSONArray("positions")
        return WalletSnapshot(
            cashBalanceToman = json.optNullableLong("cash_balance_toman"),
            investedCostToman = json.getLong("invested_cost_toman"),
            marketValueToman = json.optNullableLong("market_value_toman"),
            positions = buildList {
                // Positions keep the order of the server's array.
                for (index in 0 until positions.length()) {
                    val item = positions.getJSONObject(index)
                    add(
                        WalletPosition(
                            goalId = item.getLong("goal_id"),
                            goalName = item.getString("goal_name"),
                            strategy = item.getString("strategy"),
                            investedCostToman = item.getLong("invested_cost_toman"),
                            marketValueToman = item.optNullableLong("market_value_toman"),
                        )
                    )
                }
            },
        )
    }
}

/**
 * An absent key and an explicit JSON null both give null, so callers cannot tell them apart.
 */
private fun JSONObject.optNullableLong(name: String): Long? =
    if (has(name) && !isNull(name)) getLong(name) else null
