package ir.brarorel.app.data

import ir.brarorel.app.BuildConfig

/**
 * The system property snbl.api.base (e.g. http://127.0.0.1:18080, set by the API stand-in) points
 * both hosts at another server; the API then lives under its /native-api path, as on the real host.
 */
object ApiConfig {
    private val override: String? = System.getProperty("snbl.api.base")?.trimEnd('/')
    val apiBaseUrl: String = (override?.let { "$it/native-api" } ?: BuildConfig.API_BASE_URL).trimEnd('/')
    val publicBaseUrl: String = (override ?: BuildConfig.PUBLIC_BASE_URL).trimEnd('/')
}
