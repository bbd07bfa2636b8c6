/*
 * Maps one bundled font family, declared in five weights, onto seven Material 3 text roles for the
 * app's theme. Any role not passed to Typography keeps its Material default style, including that
 * default's typeface.
 */
package ir.brarorel.app.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import ir.brarorel.app.R

// Yekan Bakh in the weights used by the app's text styles.
private val family = FontFamily(
    Font(R.font.yekan_bakh_regular, FontWeight.Normal),
    Font(R.font.yekan_bakh_semibold, FontWeight.SemiBold),
    Font(R.font.yekan_bakh_bold, FontWeight.Bold),
    Font(R.font.yekan_bakh_extrabold, FontWeight.ExtraBold),
    Font(R.font.yekan_bakh_black, FontWeight.Black),
)

/**
 * Each weight used here has its own Font entry in the family, so Compose can load a matching face
 * rather than fake one. Line heights run from about 1.4 to 1.8 times the size: 47/34 ≈ 1.38 for
 * headlineLarge and 29/16 ≈ 1.81 for bodyLarge. labelLarge sets no lineHeight.
 */
val SNBLTypography: Typography = Typography(
    headlineLarge = TextStyle(
        fontFamily = family, fontWeight = FontWeight.Black,
        fontSize = 34.sp, lineHeight = 47.sp,
    ),
    headlineMedium = TextStyle(
        fontFamily = family, fontWeight = FontWeight.ExtraBold,
        fontSize = 27.sp, lineHeight = 39.sp,
    ),
    titleLarge = TextStyle(
        fontFamily = family, fontWeight = FontWeight.Bold,
        fontSize = 20.sp, lineHeight = 31.sp,
    ),
    titleMedium = TextStyle(
        fontFamily = family, fontWeight = FontWeight.Bold,
        fontSize = 16.sp, lineHeight = 27.sp,
    ),
    bodyLarge = TextStyle(
        fontFamily = family, fontWeight = FontWeight.Normal,
        fontSize = 16.sp, lineHeight = 29.sp,
    ),
    bodyMedium = TextStyle(
        fontFamily = family, fontWeight = FontWeight.Normal,
        fontSize = 14.sp, lineHeight = 25.sp,
    ),
    labelLarge = TextStyle(
        fontFamily = family, fontWeight = FontWeight.Bold, fontSize = 14.sp,
    ),
)
