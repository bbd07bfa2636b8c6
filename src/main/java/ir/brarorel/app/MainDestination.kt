/*
 * Holds a route string with the label and icon shown for it.
 */
package ir.brarorel.app

import androidx.compose.ui.graphics.vector.ImageVector

internal data class MainDestination(
    val route: String,
    val label: String,
    val icon: ImageVector
)
