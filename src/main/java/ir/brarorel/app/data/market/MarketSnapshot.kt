/*
 * Groups three quotes from one fetch; any may be null.
 */
package ir.brarorel.app.data.market

data class MarketSnapshot(
    val tether: MarketQuote?,
    val gold18k: MarketQuote?,
    val tetherGold: MarketQuote?,
)
