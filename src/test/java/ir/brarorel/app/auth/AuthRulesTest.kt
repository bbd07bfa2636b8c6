/*
 * Plain-rule tests for sign-in and sign-up input: digit normalization, mobile forms, the theme
 * fallback, the national-code check digit and the Persian birth-date validator. They run under
 * Robolectric because the validator and the calendar checks use android.icu, whose "today" follows
 * Robolectric's clock.
 */
package ir.brarorel.app.auth

import android.icu.util.Calendar
import android.icu.util.TimeZone
import android.icu.util.ULocale
import ir.brarorel.app.domain.isValidIranianMobile
import ir.brarorel.app.domain.isValidIranianNationalCode
import ir.brarorel.app.domain.normalizeDigits
import ir.brarorel.app.domain.normalizeIranianMobile
import ir.brarorel.app.domain.normalizeThemePreference
import ir.brarorel.app.ui.screens.auth.isValidPersianBirthDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

/** The identity rules sign-in and sign-up rest on. The Persian calendar needs android.icu. */
@RunWith(RobolectricTestRunner::class)
class AuthRulesTest {
    @Test
    fun digitsAndMobileForms() {
        assertEquals("0123456789", normalizeDigits("۰۱۲۳۴۵۶۷۸۹"))
        assertEquals("0123456789", "٠١٢٣٤٥٦٧٨٩".normalizeDigits())
        // Only digits are converted, Persian and Arabic-Indic alike; letters, spaces and
        // punctuation pass through unchanged.
        assertEquals("کد: 12-ab", "کد: ۱٢-ab".normalizeDigits())

        // Covers +98, 98, 0098, a missing leading zero, spaces and Persian digits; every form must
        // normalize to the same eleven-digit number.
        listOf("09121234567", "+989121234567", "989121234567", "9121234567", "00989121234567", "0912 123 4567", "۰۹۱۲۱۲۳۴۵۶۷")
            .forEach { form ->
                assertEquals(form, "09121234567", form.normalizeIranianMobile())
                // Each form is passed as the assertion message, so a failure names the form that
                // broke.
                assertTrue(form, form.normalizeIranianMobile().isValidIranianMobile())
            }
        // Ten digits, twelve digits, a number not starting 09, a short +98 number and the empty
        // string all stay invalid after normalizing.
        listOf("0912123456", "091212345678", "08121234567", "+98812123456", "")
            .forEach { assertFalse(it, it.normalizeIranianMobile().isValidIranianMobile()) }

        assertEquals("light", normalizeThemePreference("light"))
        // Only the exact string "light" is kept; null, case variants and unknown names all fall
        // back to "dark".
        listOf(null, "dark", "Light", "blue").forEach { assertEquals("dark", normalizeThemePreference(it)) }
    }

    @Test
    fun nationalCodeCheckDigit() {
        // Remainders 2+ (check = 11 - r), 0 and 1 (check = r), and 10.
        listOf("0012345679", "0084575948", "0000000620", "0000000061", "1000000001")
            .forEach { assertTrue(it, it.isValidIranianNationalCode()) }
        // These are the valid codes with a wrong check digit, plus nine or eleven digits, a letter
        // and the empty string.
        listOf("0012345678", "0000000629", "0000000060", "1000000000", "001234567", "00123456790", "001234567x", "")
            .forEach { assertFalse(it, it.isValidIranianNationalCode()) }
    }

    @Test
    fun persianBirthDate() {
        // Under Robolectric today is 1348/10/11: its clock, which android.icu reads, starts in 1970.
        assertTrue(isValidPersianBirthDate("13400101"))
        // 1342 and 1346 are leap years, so Esfand has 30 days; 1345 is not.
        assertTrue(isValidPersianBirthDate("13421230"))
        assertTrue(isValidPersianBirthDate("13461230"))
        assertFalse(isValidPersianBirthDate("13451230"))
        // The first six months have 31 days, the next five 30.
        assertTrue(isValidPersianBirthDate("13400631"))
        assertFalse(isValidPersianBirthDate("13400731"))
        // Month 13, day 00, seven digits, slashes, Persian digits and an early year are all
        // rejected, so the input must be eight ASCII digits in yyyyMMdd form.
        listOf("12491229", "13401301", "13400100", "1340011", "1340/01/01", "۱۳۴۰۰۱۰۱")
            .forEach { assertFalse(it, isValidPersianBirthDate(it)) }

        // 1 Farvardin 1403 was Wednesday 20 March 2024.
        val persian = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tehran"), ULocale("fa_IR@calendar=persian"))
        // clear() drops the current time, so set() yields midnight; month 0 is Farvardin, because
        // months are zero-based.
        persian.clear()
        persian.set(1403, 0, 1)
        val gregorian = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("Asia/Tehran"))
        gregorian.timeInMillis = persian.timeInMillis
        // %tF prints the date as yyyy-MM-dd.
        assertEquals("2024-03-20", String.format(Locale.US, "%tF", gregorian))
        assertEquals(Calendar.WEDNESDAY, persian.get(Calendar.DAY_OF_WEEK))

        // Today in Tehran passes; tomorrow does not.
        persian.timeInMillis = Calendar.getInstance().timeInMillis
        // Builds the validator's yyyyMMdd form, adding 1 to the zero-based month.
        fun day() = String.format(Locale.US, "%04d%02d%02d", persian.get(Calendar.YEAR), persian.get(Calendar.MONTH) + 1, persian.get(Calendar.DAY_OF_MONTH))
        assertTrue(isValidPersianBirthDate(day()))
        // add() carries over month and year ends, so "tomorrow" is right even on the last day of
        // Esfand.
        persian.add(Calendar.DAY_OF_MONTH, 1)
        assertFalse(isValidPersianBirthDate(day()))
    }
}
