/*
 * Shared Compose building blocks for screens: a brand header, a full-width action button with a
 * loading state, an error banner, a status pill and a remote icon. Each one is stateless and draws
 * only from its parameters and the Material theme. The banner and the pill tint their background
 * with their accent colour at 10% alpha and use the full colour for text, so both pair a faint
 * fill with strong text.
 */
package ir.brarorel.app.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import ir.brarorel.app.R
import ir.brarorel.app.ui.theme.Danger
import ir.brarorel.app.ui.theme.Leaf400
import ir.brarorel.app.ui.theme.Pine950

@Composable
fun BrandHeader(compact: Boolean = false) {
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
        // The compact flag swaps the logo between 42dp with 13dp corners and 58dp with 18dp
        // corners. The logo has a null contentDescription, so screen readers skip it and read only
        // the title text beside it.
        Image(
            painter = painterResource(R.drawable.snbl_logo),
            contentDescription = null,
            modifier = Modifier.size(if (compact) 42.dp else 58.dp).clip(RoundedCornerShape(if (compact) 13.dp else 18.dp)),
        )
        Column {
            Text("سنبل · SNBL", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Black)
            Text(
                "آرزوهات رو عملی کن",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

@Composable
fun PrimaryButton(text: String, loading: Boolean = false, enabled: Boolean = true, loadingText: String = "کمی صبر کن…", onClick: () -> Unit) {
    // The button is enabled only when enabled is true and loading is false. For example,
    // enabled=true with loading=true gives a disabled button, so taps cannot fire onClick again
    // while work is in progress.
    Button(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().height(54.dp),
        enabled = enabled && !loading,
        shape = MaterialTheme.shapes.medium,
        colors = ButtonDefaults.buttonColors(containerColor = Leaf400, contentColor = Pine950),
    ) {
        // While loading, a 20dp spinner and a 9dp gap come before the label, and the label
        // switches to loadingText.
        if (loading) {
            CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp, color = Pine950)
            Spacer(Modifier.width(9.dp))
        }
        Text(if (loading) loadingText else text, fontWeight = FontWeight.ExtraBold)
    }
}

@Composable
fun ErrorBanner(message: String?) {
    // A null, empty or whitespace-only message returns before anything is emitted, including the
    // trailing spacer, so no space is reserved.
    if (message.isNullOrBlank()) return
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(Danger.copy(alpha = 0.10f))
            // Announce the error to accessibility services right away
            .semantics { liveRegion = LiveRegionMode.Assertive }
            .padding(14.dp),
    ) {
        Text(message, color = Danger, style = MaterialTheme.typography.bodyMedium)
    }
    // The spacer sits outside the Box, so it lands in the caller's layout and separates the banner
    // from the content below it.
    Spacer(Modifier.height(12.dp))
}

@Composable
fun StatusPill(text: String, color: Color = Leaf400) {
    Text(
        text,
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(color.copy(alpha = 0.10f))
            .padding(horizontal = 12.dp, vertical = 6.dp),
        color = color,
        style = MaterialTheme.typography.bodyMedium,
    )
}

/**
 * A remote icon loaded by URL with Coil. Nothing is drawn until the image arrives, and a failed
 * load leaves the space empty. Without a modifier the icon takes 40dp.
 */
@Composable
fun LordiconImage(url: String, contentDescription: String?, modifier: Modifier = Modifier.size(40.dp)) {
    AsyncImage(model = url, contentDescription = contentDescription, modifier = modifier)
}
