/*
 * Pairs an avatar id and label with an Int drawable resource.
 */
package ir.brarorel.app.domain.avatar

data class AvatarOption(val id: String, val label: String, val drawable: Int)
