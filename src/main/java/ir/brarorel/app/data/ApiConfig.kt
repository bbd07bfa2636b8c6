package ir.brarorel.app.data

object ApiConfig {
    val apiBaseUrl: String = "https://app.example/native-api".trimEnd('/')
    val publicBaseUrl: String = "".trimEnd('/')
}
