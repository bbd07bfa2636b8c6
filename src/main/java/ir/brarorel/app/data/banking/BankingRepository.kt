/*
 * Wraps the ApiClient banking endpoints, sending JSON bodies and casting each reply to the object
 * or array that the BankingJson mappers expect; a reply of the other shape throws
 * ClassCastException.
 */
package ir.brarorel.app.data.banking

import ir.brarorel.app.data.network.ApiClient
import ir.brarorel.app.data.network.ApiException
import org.json.JSONArray
import org.json.JSONObject

class BankingRepository(private val api: ApiClient) {
    suspend fun listIbans(): List<UserIban> = (api.request("GET", "/ibans") as JSONArray).toIbans()

    /**
     * org.json drops a key that is put with a null value, so a null iban or label is left out of
     * the body rather than sent as null.
     */
    suspend fun addIban(iban: String?, label: String?): UserIban =
        api.request("POST", "/ibans", JSONObject().put("iban", iban).put("label", label)).let { (it as JSONObject).toIban() }

    suspend fun setDefault(id: Long): UserIban =
        api.request("PUT", "/ibans/$id/default").let { (it as JSONObject).toIban() }

    suspend fun delete(id: Long) { api.request("DELETE", "/ibans/$id") }

    suspend fun assign(goalId: Long, ibanId: Long): UserIban =
        api.request("PUT", "/goals/$goalId/iban", JSONObject().put("iban_id", ibanId)).let { (it as JSONObject).toIban() }

    /** The redemption request for a goal, or null when the server answers 404. */
    suspend fun redemption(goalId: Long): GoalRedemption? = try {
        (api.request("GET", "/goals/$goalId/redemption") as JSONObject).toRedemption()
    } catch (e: ApiException) {
        // Any other API error still propagates to the caller.
        if (e.status == 404) null else throw e
    }

    suspend fun requestRedemption(goalId: Long): GoalRedemption =
        (api.request("POST", "/goals/$goalId/redemption") as JSONObject).toRedemption()
}
