/*
 * Draws an icon button with an auto-mirrored back arrow, which flips in right-to-left layouts, and
 * calls onBack when tapped.
 */
package ir.brarorel.app.ui.screens.goals

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class GoalFormBackIconContent(private val onBack: () -> Unit) {
    @Composable
    operator fun invoke() {
        IconButton(onClick = onBack) {
            // With a null contentDescription, the icon has no label for accessibility services.
            Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = null)
        }
    }
}
