/*
 * Defines the app's Material 3 look: a dark and a light color scheme, shared corner shapes, and
 * composable color getters that read from whichever scheme is active. SNBLTheme picks the scheme
 * from its light flag, which defaults to dark, and applies the shapes and SNBLTypography. It also
 * forces right-to-left layout. The Pine, Leaf, Wheat, Cloud and Danger getters follow the chosen
 * scheme only inside SNBLTheme, while Gold500 and Navy700 stay fixed.
 */
package ir.brarorel.app.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

private val DarkPine950 = Color(0xFF071310)

private val DarkPine900 = Color(0xFF0C1D18)

private val DarkPine850 = Color(0xFF11271F)

private val DarkLeaf400 = Color(0xFF7CE4B2)

private val DarkWheat400 = Color(0xFFF2C979)

private val DarkCloud50 = Color(0xFFF6FCF8)

private val DarkCloud300 = Color(0xFFC9DCD2)

private val DarkDanger = Color(0xFFFF8E87)

/**
 * Each getter below is named after one of these private constants, so in dark mode Pine950 returns
 * DarkPine950 and Leaf400 returns DarkLeaf400.
 */
private val DarkColors = darkColorScheme(
    primary = DarkLeaf400,
    onPrimary = DarkPine950,
    primaryContainer = Color(0xFF173329),
    onPrimaryContainer = DarkCloud50,
    secondary = DarkWheat400,
    onSecondary = DarkPine950,
    background = DarkPine950,
    onBackground = DarkCloud50,
    surface = DarkPine900,
    onSurface = DarkCloud50,
    surfaceVariant = DarkPine850,
    onSurfaceVariant = DarkCloud300,
    error = DarkDanger,
    outline = Color(0xFF385247),
)

/**
 * The light scheme fills the same roles with inline colors, so the same getters return light
 * values; for example, Pine950 becomes 0xFFF4F8F4.
 */
private val LightColors = lightColorScheme(
    primary = Color(0xFF126744),
    onPrimary = Color.White,
    primaryContainer = Color(0xFFE1F1E7),
    onPrimaryContainer = Color(0xFF102B20),
    secondary = Color(0xFF805308),
    onSecondary = Color.White,
    background = Color(0xFFF4F8F4),
    onBackground = Color(0xFF102B20),
    surface = Color.White,
    onSurface = Color(0xFF102B20),
    surfaceVariant = Color(0xFFE5EFE8),
    onSurfaceVariant = Color(0xFF344F40),
    error = Color(0xFFA12F2B),
    outline = Color(0xFF73927D),
)

/**
 * Small and medium both use 16.dp, and large and extraLarge both use 32.dp, so components on
 * either level of a pair get identical corners.
 */
private val SNBLShapes = Shapes(
    extraSmall = RoundedCornerShape(10.dp),
    small = RoundedCornerShape(16.dp),
    medium = RoundedCornerShape(16.dp),
    large = RoundedCornerShape(32.dp),
    extraLarge = RoundedCornerShape(32.dp),
)

val Pine950: Color
    @Composable get() = MaterialTheme.colorScheme.background

val Pine900: Color
    @Composable get() = MaterialTheme.colorScheme.surface

val Pine850: Color
    @Composable get() = MaterialTheme.colorScheme.surfaceVariant

val Leaf400: Color
    @Composable get() = MaterialTheme.colorScheme.primary

val Wheat400: Color
    @Composable get() = MaterialTheme.colorScheme.secondary

val Cloud300: Color
    @Composable get() = MaterialTheme.colorScheme.onSurfaceVariant

/**
 * Cloud500 reads the same role as Cloud300, so the two return one color in each scheme.
 */
val Cloud500: Color
    @Composable get() = MaterialTheme.colorScheme.onSurfaceVariant

val Danger: Color
    @Composable get() = MaterialTheme.colorScheme.error

/**
 * Fixed accents that read the same in both schemes: gold for the gold quote, navy for progress
 * tracks.
 */
val Gold500 = Color(0xFFD9A53F)
val Navy700 = Color(0xFF1D3349)

@Composable
fun SNBLTheme(light: Boolean = false, content: @Composable () -> Unit) {
    // Because the provider wraps MaterialTheme, every composable in content lays out right to
    // left.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        MaterialTheme(
            colorScheme = if (light) LightColors else DarkColors,
            shapes = SNBLShapes,
            typography = SNBLTypography,
            content = content,
        )
    }
}
