package ir.brarorel.app.domain

/**
 * Persian (U+06F0..U+06F9) and Arabic-Indic (U+0660..U+0669) digits become ASCII digits; every
 * other character is kept, so "۰۹۱۲-٣٤" becomes "0912-34".
 */
fun normalizeDigits(value: String): String =
    buildString(value.length) {
        value.forEach { char ->
            append(
                when (char) {
                    in '\u06f0'..'\u06f9' -> '0' + (char - '\u06f0')
                    in '\u0660'..'\u0669' -> '0' + (char - '\u0660')
                    else -> char
                },
            )
        }
    }

/** The same as normalizeDigits(this); its own JVM name keeps the two apart. */
@JvmName("normalizeDigitsOf")
fun String.normalizeDigits(): String = normalizeDigits(this)

/**
 * Keeps digits only and brings the +98, 0098, 98 and bare 9 forms to the local 09 form, e.g.
 * "+98 912 123 4567" becomes "09121234567". Anything else is returned as its digits.
 */
fun String.normalizeIranianMobile(): String {
    val digits = normalizeDigits().filter(Char::isDigit).removePrefix("00")
    return when {
        digits.length == 12 && digits.startsWith("98") -> "0" + digits.drop(2)
        digits.length == 10 && digits.startsWith("9") -> "0$digits"
        else -> digits
    }
}

/**
 * Expects the normalized form: 11 ASCII digits starting with 09.
 */
fun String.isValidIranianMobile(): Boolean = Regex("^09\\d{9}$").matches(this)

/**
 * Ten ASCII digits whose last digit is the check digit: the first nine, weighted 10 down to 2, are
 * summed; a remainder mod 11 below 2 is the check digit itself, otherwise 11 minus it.
 */
fun String.isValidIranianNationalCode(): Boolean {
    if (!Regex("^\\d{10}$").matches(this)) return false
    val sum = (0 until 9).sumOf { index -> (this[index] - '0') * (10 - index) }
    val remainder = sum % 11
    val check = if (remainder < 2) remainder else 11 - remainder
    return this[9] - '0' == check
}

/**
 * Only "light" and "dark" exist; null or any other value becomes "dark".
 */
fun normalizeThemePreference(value: String?): String = if (value == "light") "light" else "dark"
