/*
 * Shows amount text through formatGoalAmountDigits while the field keeps its raw value, and maps
 * cursor offsets by treating each non-comma character as one original character.
 */
package ir.brarorel.app.ui.screens.goals

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import ir.brarorel.app.domain.formatGoalAmountDigits

internal object AmountGroupingTransformation : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        val formatted = formatGoalAmountDigits(text.text)
        return TransformedText(
            text = AnnotatedString(formatted),
            // Maps cursor positions between the raw digits and the comma-grouped text.
            offsetMapping = object : OffsetMapping {
                // Scans for the offset-th non-comma character and returns the index after it, so
                // offset 2 on "1,234" returns 3; larger offsets give the full length.
                override fun originalToTransformed(offset: Int): Int {
                    if (offset <= 0) return 0
                    var digits = 0
                    formatted.forEachIndexed { index, char ->
                        if (char != ',') digits += 1
                        if (digits == offset) return index + 1
                    }
                    return formatted.length
                }

                // Counts the non-comma characters before offset, so 3 on "1,234" maps back to 2.
                override fun transformedToOriginal(offset: Int): Int =
                    formatted.take(offset).count { it != ',' }
            },
        )
    }
}
