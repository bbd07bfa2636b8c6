/*
 * Shows a full-screen view on the theme background, with the brand header above an indeterminate
 * progress spinner, both centred as a group.
 */
package ir.brarorel.app.ui.screens.splash

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import ir.brarorel.app.ui.components.BrandHeader

@Composable
fun SplashScreen() {
    // spacedBy with CenterVertically keeps a 28dp gap between the two children and centres the
    // pair vertically instead of pinning it to the top.
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background),
        verticalArrangement = Arrangement.spacedBy(28.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        BrandHeader()
        CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
    }
}
