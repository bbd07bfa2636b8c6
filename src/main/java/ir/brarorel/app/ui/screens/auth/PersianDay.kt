package ir.brarorel.app.ui.screens.auth

/**
 * A Solar Hijri date; month is 1..12.
 */
data class PersianDay(
    val year: Int,
    val month: Int,
    val day: Int,
)
