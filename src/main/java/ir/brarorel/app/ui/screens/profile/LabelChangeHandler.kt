/*
 * Input callback that stores the typed label cut to at most 60 characters; shorter input is kept
 * unchanged.
 */
package ir.brarorel.app.ui.screens.profile

import androidx.compose.runtime.MutableState

internal class LabelChangeHandler(
    private val labelState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(input: String) {
        labelState.value = input.take(60)
    }
}
