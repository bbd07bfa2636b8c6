/*
 * Renders a profile card where the user types an account label and an IBAN, submits them through
 * the banking repository, and sees saved accounts with masked numbers. Local state lives in
 * remembered holders: the list, both inputs, a loading flag, an error and a notice. The holders
 * themselves are passed to the handler and action objects, so those objects can write results back
 * and trigger recomposition. The list loads once per repository instance. normalizeIban is a
 * standalone helper that turns typed IBAN text into uppercase ASCII.
 */
package ir.brarorel.app.ui.screens.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ir.brarorel.app.data.banking.BankingRepository
import ir.brarorel.app.data.banking.UserIban
import ir.brarorel.app.data.network.userFacingMessage
import ir.brarorel.app.ui.components.ErrorBanner
import ir.brarorel.app.ui.components.PrimaryButton
import kotlinx.coroutines.launch

@Composable
fun IbanManagementCard(repository: BankingRepository) {
    val scope = rememberCoroutineScope()
    // Starts empty, so the empty-state text shows until the first load fills the list.
    val items = remember { mutableStateOf<List<UserIban>>(emptyList()) }
    val label = remember { mutableStateOf("حساب اصلی") }
    // The IBAN field is prefilled with the country prefix, so the user only types the rest.
    val iban = remember { mutableStateOf("IR") }
    val loading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val notice = remember { mutableStateOf<String?>(null) }

    // Keyed on repository, so the load runs again if a different repository is passed in, and is
    // cancelled when the card leaves composition.
    LaunchedEffect(repository) {
        // A failed load leaves items as it was and only sets error, which the banner below shows.
        runCatching { reload(repository, items) }.onFailure { error.value = it.userFacingMessage("فهرست شبا دریافت نشد.") }
    }

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.large,
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
    ) {
        Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text("مقصد برداشت", style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
            Text("شماره‌شباهای من", style = MaterialTheme.typography.titleLarge)
            Text("برای هر هدف یک حساب انتخاب می‌کنی. شماره کامل شبا پس از ثبت نمایش داده نمی‌شود.", color = MaterialTheme.colorScheme.onSurfaceVariant)
            OutlinedTextField(value = label.value, onValueChange = LabelChangeHandler(label), label = { Text("عنوان حساب") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(value = iban.value, onValueChange = IbanChangeHandler(iban), label = { Text("شماره شبا") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            PrimaryButton(
                text = "افزودن و بررسی شبا",
                loading = loading.value,
                loadingText = "در حال بررسی…",
                onClick = SaveIbanAction(scope, iban, error, loading, notice, repository, label, items),
            )
            ErrorBanner(error.value)
            notice.value?.let { Text(it, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.primary) }
            // The empty text and the list never show together, because forEach draws nothing for
            // an empty list.
            if (items.value.isEmpty()) Text("هنوز شبایی ثبت نکرده‌ای.", color = MaterialTheme.colorScheme.onSurfaceVariant)
            items.value.forEach { item ->
                Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)) {
                    Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text(item.label, style = MaterialTheme.typography.titleMedium)
                        Text(item.maskedIban, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        // A default entry shows a marker instead of a set-default button, so only
                        // non-default entries can be made default.
                        if (item.isDefault) {
                            Text("شبای پیش‌فرض", style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.primary)
                        } else {
                            TextButton(onClick = SetDefaultIbanAction(scope, repository, item, items, error)) { Text("انتخاب به‌عنوان پیش‌فرض") }
                        }
                        // Delete is launched in the composition's scope, so it is cancelled if the
                        // card leaves composition before it finishes.
                        TextButton(onClick = {
                            scope.launch { DeleteIbanTask(repository, item, items, error).delete() }
                        }) { Text("حذف") }
                    }
                }
            }
        }
    }
}

// Converts Persian and Arabic-Indic digits to ASCII, drops whitespace and uppercases.
internal fun normalizeIban(value: String): String = value
    .map {
        // Each digit block is contiguous in Unicode, so subtracting its zero gives the digit
        // value. For example, "ir ۱۲ ٣4" maps to "ir 12 34", loses its spaces to give "ir1234",
        // and becomes "IR1234".
        when (it) {
            in '۰'..'۹' -> '0' + (it - '۰')
            in '٠'..'٩' -> '0' + (it - '٠')
            else -> it
        }
    }
    .joinToString("")
    .filterNot { it.isWhitespace() }
    .uppercase()
