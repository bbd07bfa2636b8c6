/*
 * Sends a POST with an empty JSON body to /engagement/visit and parses the reply into an
 * EngagementSummary. A reply that is not a JSONObject makes the cast throw.
 */
package ir.brarorel.app.data.engagement

import ir.brarorel.app.data.network.ApiClient
import ir.brarorel.app.domain.engagement.EngagementSummary
import org.json.JSONObject

class EngagementRepository(private val api: ApiClient) {
    suspend fun recordVisit(): EngagementSummary =
        (api.request("POST", "/engagement/visit", JSONObject()) as JSONObject).toEngagementSummary()
}
