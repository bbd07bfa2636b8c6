/*
 * Holds one price in toman with its quote time as text.
 */
package ir.brarorel.app.data.market

data class MarketQuote(val priceToman: Long, val quotedAtIso: String)
