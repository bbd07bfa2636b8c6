/*
 * Formats toman amounts as comma-grouped digits or as scaled words in the fa-IR locale.
 */
package ir.brarorel.app.domain

import java.text.NumberFormat
import java.util.Locale

/**
 * Groups from the right, for example "1234567" → "765,432,1" → "1,234,567".
 */
fun formatGoalAmountDigits(digits: String): String {
    val reversed = digits.reversed()
    val grouped = reversed.chunked(3).joinToString(",")
    return grouped.reversed()
}

/**
 * Picks the largest scale reached, so 2_500_000 formats 2.5 with the million unit word.
 */
fun goalAmountWords(value: Long): String? {
    if (value <= 0) return null
    val format = NumberFormat.getNumberInstance(Locale("fa", "IR")).apply {
        maximumFractionDigits = 2
    }
    return when {
        value >= 1_000_000_000L -> "${format.format(value / 1_000_000_000.0)} میلیارد تومان"
        value >= 1_000_000L -> "${format.format(value / 1_000_000.0)} میلیون تومان"
        value >= 1_000L -> "${format.format(value / 1_000.0)} هزار تومان"
        else -> "${format.format(value)} تومان"
    }
}
