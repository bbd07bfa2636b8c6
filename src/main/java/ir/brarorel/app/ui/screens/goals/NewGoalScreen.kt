package ir.brarorel.app.ui.screens.goals

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import ir.brarorel.app.domain.goalAmountWords
import ir.brarorel.app.domain.goalCategories
import ir.brarorel.app.ui.components.ErrorBanner
import ir.brarorel.app.ui.components.PrimaryButton
import ir.brarorel.app.ui.screens.dashboard.formatToman
import ir.brarorel.app.ui.screens.dashboard.strategyLabel
import ir.brarorel.app.ui.theme.Pine950
import kotlin.math.roundToInt

/**
 * The new-goal form: category, product name and link, price, duration, payment frequency and
 * amount (the suggestion until edited) with its projection, saving strategy and the IBAN paid out
 * to. Submitting goes through the view model's checks; onCreated gets the new goal's id.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun NewGoalScreen(viewModel: GoalFormViewModel, onBack: () -> Unit, onCreated: (Long) -> Unit) {
    val context = LocalContext.current
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("هدف جدید") },
                navigationIcon = { GoalFormBackIconContent(onBack)() },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Pine950),
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text("دسته کالا", fontWeight = FontWeight.Bold)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                goalCategories.forEach { category ->
                    FilterChip(
                        selected = viewModel.category == category.id,
                        onClick = { SetCategoryAction(viewModel)(category.id) },
                        label = { Text(category.title) },
                    )
                }
            }
            // The shop link appears once a category is chosen and opens that category's page.
            goalCategories.firstOrNull { it.id == viewModel.category }?.let { category ->
                TextButton(OpenCategoryPageAction(context, category)) {
                    with(CategoryButtonText(category)) { invoke() }
                }
            }
            OutlinedTextField(
                value = viewModel.name,
                onValueChange = SetNameAction(viewModel),
                modifier = Modifier.fillMaxWidth(),
                label = { Text("نام کالا") },
                singleLine = true,
            )
            OutlinedTextField(
                value = viewModel.productUrl,
                onValueChange = SetProductUrlAction(viewModel),
                modifier = Modifier.fillMaxWidth(),
                label = { Text("لینک کالا (اختیاری)") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
                singleLine = true,
            )
            OutlinedTextField(
                value = viewModel.target,
                onValueChange = ChangeTargetAction(viewModel),
                modifier = Modifier.fillMaxWidth(),
                label = { Text("قیمت کالا (تومان)") },
                supportingText = goalAmountWords(viewModel.target.toLongOrNull() ?: 0L)?.let { words -> { Text(words) } },
                visualTransformation = AmountGroupingTransformation,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
            )

            Text("مدت رسیدن به هدف", fontWeight = FontWeight.Bold)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                durationOptions.forEach { (value, label) ->
                    FilterChip(
                        selected = if (value == "week") viewModel.durationDays == 7 else viewModel.durationDays == 0 && viewModel.durationMonths.toString() == value,
                        onClick = { SelectDurationAction(viewModel)(value) },
                        label = { Text(label) },
                    )
                }
            }
            Text("هر چند وقت یک‌بار", fontWeight = FontWeight.Bold)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                listOf("weekly" to "هفتگی", "monthly" to "ماهانه").forEach { (value, label) ->
                    FilterChip(
                        selected = viewModel.frequency == value,
                        onClick = { SetFrequencyAction(viewModel)(value) },
                        label = { Text(label) },
                    )
                }
            }
            OutlinedTextField(
                value = viewModel.contribution,
                onValueChange = ChangeContributionAction(viewModel),
                modifier = Modifier.fillMaxWidth(),
                label = { Text("مبلغ هر نوبت (تومان)") },
                supportingText = { Text(if (viewModel.contributionEdited) "مبلغ دلخواه تو" else "پیشنهاد سنبل برای رسیدن به موقع") },
                visualTransformation = AmountGroupingTransformation,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
            )
            if (viewModel.contributionEdited) {
                TextButton(ResetContributionAction(viewModel)) { Text("برگشت به مبلغ پیشنهادی") }
            }
            viewModel.projection?.let { projection ->
                Text(
                    "${formatToman(projection.payments.toLong())} نوبت، جمعاً ${formatToman(projection.plannedToman)} تومان",
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    when (val needed = projection.paymentsToTarget) {
                        null -> "مبلغ هر نوبت باید بیشتر از صفر باشد."
                        else -> if (projection.reachesTarget) "با این برنامه به موقع به قیمت کالا می‌رسی."
                        else "برای رسیدن به قیمت کالا ${formatToman(needed)} نوبت لازم است."
                    },
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }

            Text("پس‌انداز در", fontWeight = FontWeight.Bold)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                listOf("tether", "gold", "balanced").forEach { value ->
                    FilterChip(
                        selected = viewModel.strategy == value,
                        onClick = { SetStrategyAction(viewModel)(value) },
                        label = { Text(strategyLabel(value)) },
                    )
                }
            }
            // Only the balanced strategy splits the saving, so only it shows the tether share.
            if (viewModel.strategy == "balanced") {
                Text("سهم تتر: ${formatToman(viewModel.tetherShare.toLong())}٪")
                Slider(
                    value = viewModel.tetherShare.toFloat(),
                    onValueChange = { SetTetherShareAction(viewModel)(it.roundToInt().toString()) },
                    valueRange = 0f..100f,
                    steps = 9,
                )
            }

            if (viewModel.ibans.isNotEmpty()) {
                Text("شبای واریز هنگام برداشت", fontWeight = FontWeight.Bold)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    viewModel.ibans.forEach { iban ->
                        FilterChip(
                            selected = viewModel.selectedIbanId == iban.id,
                            onClick = { SetSelectedIbanIdAction(viewModel)(iban.id.toString()) },
                            label = { Text("${iban.label} · ${iban.maskedIban}") },
                        )
                    }
                }
            }

            Spacer(Modifier.height(6.dp))
            ErrorBanner(viewModel.error)
            PrimaryButton("ساخت هدف", viewModel.loading, onClick = SubmitAction(viewModel, onCreated))
        }
    }
}

/**
 * SelectDurationAction's values: "week" for seven days, otherwise a number of months.
 */
private val durationOptions = listOf(
    "week" to "یک هفته",
    "1" to "یک ماه",
    "3" to "سه ماه",
    "6" to "شش ماه",
    "12" to "یک سال",
)
