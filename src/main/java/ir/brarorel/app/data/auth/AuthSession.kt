/*
 * Holds access and refresh tokens, their expiry values, and the associated SessionUser.
 */
package ir.brarorel.app.data.auth

data class AuthSession(
    val accessToken: String,
    val refreshToken: String,
    val accessExpiresIn: Int,
    val refreshExpiresIn: Int,
    val user: SessionUser,
)
