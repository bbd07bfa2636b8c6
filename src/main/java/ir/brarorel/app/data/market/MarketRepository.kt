/*
 * Fetches the public quotes endpoint once and builds a snapshot from three named entries. An entry
 * becomes null when it is absent or is not an object.
 */
package ir.brarorel.app.data.market

import ir.brarorel.app.data.network.ApiClient
import org.json.JSONObject

class MarketRepository(private val api: ApiClient) {

    suspend fun snapshot(): MarketSnapshot {
        val json = api.publicObject("/api/market/quotes")
        return MarketSnapshot(
            tether = json.optQuote("tether"),
            gold18k = json.optQuote("gold18k"),
            tetherGold = json.optQuote("tetherGold"),
        )
    }
}

private fun JSONObject.optQuote(name: String): MarketQuote? {
    // Missing fields inside an object default to 0 or empty text instead of throwing.
    val obj = opt(name) as? JSONObject ?: return null
    return MarketQuote(
        priceToman = obj.optLong("priceToman"),
        quotedAtIso = obj.optString("quotedAtIso"),
    )
}
