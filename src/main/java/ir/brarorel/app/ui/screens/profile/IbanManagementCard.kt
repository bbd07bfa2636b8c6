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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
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
    var items by remember { mutableStateOf<List<UserIban>>(emptyList()) }
    var label by remember { mutableStateOf("حساب اصلی") }
    var iban by remember { mutableStateOf("IR") }
    var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var notice by remember { mutableStateOf<String?>(null) }

    suspend fun reload() {
        items = repository.listIbans()
    }

    // Keyed on the repository, so a new instance refetches; on failure items stay empty and only
    // the error is set.
    LaunchedEffect(repository) {
        runCatching { reload() }.onFailure { error = it.userFacingMessage("فهرست شبا دریافت نشد.") }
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
            OutlinedTextField(value = label, onValueChange = { label = it }, label = { Text("عنوان حساب") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            // Normalizing on every keystroke means the field always shows the cleaned text, so
            // pasted spaces and local digits vanish at once.
            OutlinedTextField(value = iban, onValueChange = { iban = normalizeIban(it) }, label = { Text("شماره شبا") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            PrimaryButton(
                text = "افزودن و بررسی شبا",
                loading = loading,
                loadingText = "در حال بررسی…",
                onClick = {
                    scope.launch {
                        loading = true
                        error = null
                        notice = null
                        runCatching {
                            // Normalizing here again is harmless because the function is
                            // idempotent.
                            repository.addIban(label, normalizeIban(iban))
                            // Reload shares the add's runCatching, so a failed reload after a
                            // successful add shows the add-failure message and no notice.
                            reload()
                        }.onSuccess {
                            notice = "شبا ثبت شد."
                        }.onFailure {
                            error = it.userFacingMessage("افزودن شبا انجام نشد.")
                        }
                        // runCatching catches every throwable, cancellation included, so loading
                        // is reset on both outcomes.
                        loading = false
                    }
                },
            )
            ErrorBanner(error)
            notice?.let { Text(it, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.primary) }
            // This text also shows before the first load returns and after a failed load.
            if (items.isEmpty()) Text("هنوز شبایی ثبت نکرده‌ای.", color = MaterialTheme.colorScheme.onSurfaceVariant)
            items.forEach { item ->
                Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)) {
                    Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text(item.label, style = MaterialTheme.typography.titleMedium)
                        Text(item.maskedIban, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        TextButton(onClick = {
                            scope.launch {
                                // Unlike add, delete neither clears error and notice nor sets
                                // loading.
                                runCatching {
                                    repository.deleteIban(item.id)
                                    reload()
                                }.onFailure { error = it.userFacingMessage("حذف شبا انجام نشد.") }
                            }
                        }) { Text("حذف") }
                    }
                }
            }
        }
    }
}

// Converts Persian and Arabic-Indic digits to ASCII, drops whitespace and uppercases.
private fun normalizeIban(value: String): String = value
    .map {
        // Both digit ranges are contiguous in Unicode, so subtracting the zero digit gives the
        // value: '۷' - '۰' is 7 and '0' + 7 is '7'. The whole chain turns "ir ۱۲ ٣٤" into "IR1234"
        // and is idempotent, so normalizing again changes nothing.
        when (it) {
            in '۰'..'۹' -> '0' + (it - '۰')
            in '٠'..'٩' -> '0' + (it - '٠')
            else -> it
        }
    }
    .joinToString("")
    .filterNot { it.isWhitespace() }
    .uppercase()
