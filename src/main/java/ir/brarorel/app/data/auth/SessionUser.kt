/*
 * Describes a user; callers must pass id, mobile and a nullable nationalCode, while avatarId
 * defaults to "sunny", themePreference to "dark", and both names to null.
 */
package ir.brarorel.app.data.auth

data class SessionUser(
    val id: Long,
    val mobile: String,
    val nationalCode: String?,
    val avatarId: String = "sunny",
    val themePreference: String = "dark",
    val firstName: String? = null,
    val lastName: String? = null,
)
