/*
 * Input callback that normalizes each edit and caps it at 26 characters, the length of IR plus the
 * 24 digits that SaveIbanAction requires.
 */
package ir.brarorel.app.ui.screens.profile

import androidx.compose.runtime.MutableState

internal class IbanChangeHandler(
    private val ibanState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(input: String) {
        ibanState.value = normalizeIban(input).take(26)
    }
}
