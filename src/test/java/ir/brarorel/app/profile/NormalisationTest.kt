/*
 * Unit checks, with no activity, of the profile screen's input normalisers. IBAN text is
 * uppercased, stripped of spaces and converted from Persian and Arabic-Indic digits, and
 * normalising twice changes nothing. MFA codes are likewise stripped of spaces and dashes and
 * uppercased. IbanChangeHandler is called as a function and writes the normalised text into the
 * state it was given.
 */
package ir.brarorel.app.profile

import androidx.compose.runtime.mutableStateOf
import ir.brarorel.app.ui.screens.profile.IbanChangeHandler
import ir.brarorel.app.ui.screens.profile.normalizeIban
import ir.brarorel.app.ui.screens.profile.normalizeMfaCode
import org.junit.Assert.assertEquals
import org.junit.Test

class NormalisationTest {
    @Test
    fun ibanAndMfaCodesAreNormalisedAsTyped() {
        assertEquals("IR1234", normalizeIban("ir ۱۲ ٣٤"))
        assertEquals("IR1234", normalizeIban(normalizeIban("ir ۱۲ ٣٤")))
        val field = mutableStateOf("")
        // The handler writes into the MutableState it wraps, so the result is read back from
        // field.value.
        IbanChangeHandler(field)("ir۱۲ ۰۱۲۰ ۰۰۰۰ ۰۰۰۰ ۰۰۰۰ ۰۰۰۰ ۰۱ ۹۹")
        assertEquals("IR120120000000000000000001", field.value)

        assertEquals("123456", normalizeMfaCode("۱۲ ٣٤-56"))
        assertEquals("ABCDEFGH", normalizeMfaCode(" abcd-efgh "))
    }
}
