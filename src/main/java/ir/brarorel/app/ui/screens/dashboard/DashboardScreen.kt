/*
 * Builds the dashboard in Jetpack Compose. DashboardScreen ties the lifecycle start event to the
 * view model and hands the list body to DashboardLazyColumnContent. The cards here show
 * growth-path progress, goal totals, a market quote and a single goal. Data flows one way: from
 * the view model and domain helpers such as goalProgress and growthPathCopy into read-only UI, and
 * user actions leave only through the callback lambdas passed in. Amounts, counts and percentages
 * go through fa-IR NumberFormat helpers, so digits and grouping follow that locale.
 */
package ir.brarorel.app.ui.screens.dashboard

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect

import ir.brarorel.app.data.goal.Goal
import ir.brarorel.app.data.market.MarketQuote
import ir.brarorel.app.domain.GoalPace
import ir.brarorel.app.domain.goalProgress
import ir.brarorel.app.domain.engagement.EngagementSummary
import ir.brarorel.app.domain.engagement.growthPathCopy
import ir.brarorel.app.ui.components.LordiconImage
import ir.brarorel.app.ui.components.PrimaryButton
import ir.brarorel.app.ui.components.StatusPill
import ir.brarorel.app.ui.theme.Leaf400
import ir.brarorel.app.ui.theme.Navy700
import ir.brarorel.app.ui.theme.Wheat400

import java.text.NumberFormat
import java.util.Locale

@Composable
fun DashboardScreen(
    viewModel: DashboardViewModel,
    displayName: String,
    onNewGoal: () -> Unit,
    onAllGoals: () -> Unit,
    onGoal: (Long) -> Unit,
) {
    // Computed once per composition of this function and passed down as a plain Boolean, rather
    // than read again inside the list content.
    val hasGoals = viewModel.goals.isNotEmpty()
    // Runs on every ON_START, not only the first one, so bringing the screen back to the
    // foreground also records a visit and may reload data.
    LifecycleEventEffect(Lifecycle.Event.ON_START) {
        viewModel.recordVisit()
        // The refresh is skipped while loading is true, so a start event during an ongoing load
        // does not launch a second one; recordVisit runs in both cases.
        if (!viewModel.loading) viewModel.refresh()
    }
    // Horizontal padding sits on the LazyColumn itself, while top and bottom are content padding,
    // so items scroll through those vertical gaps instead of being clipped by them.
    LazyColumn(
        modifier = Modifier.padding(horizontal = 18.dp),
        contentPadding = PaddingValues(top = 20.dp, bottom = 28.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        content = DashboardLazyColumnContent(viewModel, displayName, onNewGoal, onAllGoals, onGoal, hasGoals)
    )
}

/**
 * Picks one of four outcomes in order. With no summary, loading wins over failed, so null, true,
 * true shows the spinner card; null, false, true shows the retry card; null, false, false draws
 * nothing. Any non-null summary draws the full card and ignores both flags, so an earlier summary
 * stays on screen during a reload or after a failed one.
 */
@Composable
internal fun GrowthPathCard(summary: EngagementSummary?, loading: Boolean, failed: Boolean, onRetry: () -> Unit, onNext: () -> Unit) {
    if (summary == null && loading) {
        Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface), shape = MaterialTheme.shapes.large) {
            Column(Modifier.padding(22.dp)) {
                CircularProgressIndicator(Modifier.size(26.dp), strokeWidth = 3.dp)
                Text(
                    "در حال آماده‌سازی مسیر",
                    Modifier.padding(top = 14.dp),
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    "چند لحظه فرصت بده تا وضعیت فعلی برنامه‌ها بارگذاری شود.",
                    Modifier.padding(top = 8.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
        // The early return stops the failed and content branches from also drawing in the same
        // pass.
        return
    }
    if (summary == null && failed) {
        Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface), shape = MaterialTheme.shapes.large) {
            Column(Modifier.padding(22.dp)) {
                Text("مسیر سُنبی", color = Leaf400, fontWeight = FontWeight.Bold)
                Text(
                    "فعلاً نتوانستیم قدم امروز را تازه کنیم.",
                    Modifier.padding(top = 8.dp),
                    style = MaterialTheme.typography.titleLarge
                )
                Text(
                    "هدف‌ها و پیشرفت قبلی‌ات سر جایشان هستند.",
                    Modifier.padding(top = 8.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                // onRetry is the only action offered in the failure state; this branch never
                // reaches onNext.
                TextButton(onRetry, Modifier.padding(top = 6.dp)) {
                    Text("تلاش دوباره")
                }
            }
        }
        return
    }
    if (summary == null) return
    // The copy's stageLabel, title and description are used below, and the same copy is handed to
    // GrowthPathCardActionLabel for the button text, so all of them come from one summary.
    val copy = growthPathCopy(summary)
    val featured = summary.featuredGoal
    Card(
        colors = CardDefaults.cardColors(containerColor = Color.Transparent),
        shape = MaterialTheme.shapes.large,
        border = BorderStroke(1.dp, Leaf400.copy(alpha = 0.28f))
    ) {
        // The gradient is the Column's background inside a Card with a transparent container, so
        // the card colour does not cover it. Because background comes before padding in the
        // modifier chain, the gradient also fills the padded area.
        Column(
            Modifier
                .background(
                    Brush.linearGradient(
                        listOf(
                            Leaf400.copy(alpha = 0.16f),
                            MaterialTheme.colorScheme.surface,
                            Wheat400.copy(alpha = 0.08f)
                        )
                    )
                )
                .padding(22.dp)
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                LordiconImage(
                    url = "https://media.lordicon.com/icons/wired/outline/1021-list-rules.gif",
                    contentDescription = "مسیر سُنبی",
                    modifier = Modifier.size(52.dp)
                )
                Column {
                    Text(
                        "مسیر سُنبی · ${copy.stageLabel}",
                        color = Leaf400,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.bodyMedium
                    )
                    Text(copy.title, style = MaterialTheme.typography.titleLarge)
                }
            }
            Text(copy.description, Modifier.padding(top = 12.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
            Card(
                Modifier
                    .fillMaxWidth()
                    .padding(top = 18.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.background.copy(alpha = 0.5f)),
                shape = MaterialTheme.shapes.medium
            ) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // With no featured goal the bar is pinned at zero, and a hint replaces both
                    // the percentage line and the next-checkpoint line.
                    if (featured == null) {
                        LinearProgressIndicator(
                            progress = { 0f },
                            Modifier.fillMaxWidth(),
                            color = Wheat400,
                            trackColor = Navy700
                        )
                        Text(
                            "بعد از ساخت هدف، امتیاز، پیشرفت و تنظیم بودجه اینجا دیده می‌شوند.",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    } else {
                        // Both this value and nextCheckpoint go through toLong so that the single
                        // Long-based formatNumber can render them with fa-IR digits.
                        Text(
                            "${formatNumber(featured.progressPercent.toLong())}٪ پیشرفت",
                            fontWeight = FontWeight.Bold
                        )
                        // The fraction is not clamped here; the indicator itself keeps the bar
                        // within 0..1, so 130 draws a full bar and -5 an empty one.
                        LinearProgressIndicator(
                            progress = GoalJourneyFraction(featured),
                            Modifier.fillMaxWidth(),
                            color = Leaf400,
                            trackColor = Navy700
                        )
                        Text(
                            "ایستگاه بعدی: ${formatNumber(featured.nextCheckpoint.toLong())}٪",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                    // Only a positive streak is shown; a count of zero or less hides the line
                    // entirely.
                    if (summary.currentStreakDays > 0) Text("${formatNumber(summary.currentStreakDays.toLong())} روز پیاپی همراهی", style = MaterialTheme.typography.bodySmall, color = Leaf400)
                }
            }
            TextButton(onNext, Modifier.padding(top = 8.dp)) {
                // Calls the value returned by GrowthPathCardActionLabel for this copy inside the
                // button's content slot, so the button label follows the same stage as the texts
                // above.
                with(GrowthPathCardActionLabel(copy)) { invoke() }
            }
        }
    }
}

/**
 * goalsAvailable takes precedence over goalCount in every when. When it is false, the error texts
 * appear even if goalCount is positive, the totals block is hidden, and the primary button calls
 * onRetry instead of onNewGoal. When goals are available and goalCount is 0, the start texts
 * appear, but the recorded total and the all-goals link are still drawn.
 */
@Composable
internal fun GoalSummary(
    goalsAvailable: Boolean,
    goalCount: Int,
    recordedToman: Long,
    onNewGoal: () -> Unit,
    onAllGoals: () -> Unit,
    onRetry: () -> Unit,
) {
    // A zero or negative count is treated as having no goals.
    val hasGoals = goalCount > 0
    Card(
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant),
        shape = MaterialTheme.shapes.large,
        border = BorderStroke(1.dp, Leaf400.copy(alpha = 0.25f))
    ) {
        Column(Modifier.padding(22.dp)) {
            Text(
                when {
                    !goalsAvailable -> "یک مکث کوتاه"
                    hasGoals -> "برنامه‌های من"
                    else -> "شروع مسیر"
                },
                color = Leaf400,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.bodyMedium
            )
            Text(
                when {
                    !goalsAvailable -> "فعلاً نتوانستیم هدف‌هایت را بگیریم."
                    hasGoals -> "${formatNumber(goalCount.toLong())} هدف داری."
                    else -> "هنوز هدفی نساختی."
                },
                Modifier.padding(top = 8.dp),
                style = MaterialTheme.typography.headlineMedium
            )
            if (goalsAvailable) {
                Text("جمع خرید ثبت‌شده در هدف‌های باز", Modifier.padding(top = 16.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
                // recordedToman is shown exactly as passed in; the caption below states that it is
                // not a current market value and that it leaves out goals being withdrawn or
                // already settled.
                Text("${formatToman(recordedToman)} تومان", color = Leaf400, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.headlineSmall)
                Text("ارزش روز دارایی نیست؛ هدف‌های در حال برداشت و تسویه‌شده در این جمع نیستند.", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Text("تعداد همه هدف‌ها: ${formatNumber(goalCount.toLong())}", Modifier.padding(top = 8.dp))
                TextButton(onAllGoals) {
                    Text("دیدن همه هدف‌ها")
                }
            }
            Text(
                when {
                    !goalsAvailable -> "هدفی حذف نشده؛ اتصال را بررسی کن و دوباره تلاش کن."
                    hasGoals -> "هدف‌هایت آماده‌اند؛ برداشت دوره‌ای هرکدام را تنظیم کن یا یک هدف جدید بساز."
                    else -> "اولین خریدی را که برایش برنامه داری ثبت کن تا برآورد رسیدن به آن را ببینی."
                },
                Modifier.padding(top = 10.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Spacer(Modifier.height(12.dp))
            // The click lambda checks goalsAvailable again when it runs, so the action matches the
            // label chosen in the when above.
            PrimaryButton(
                when {
                    !goalsAvailable -> "دوباره تلاش کن"
                    hasGoals -> "ساخت هدف جدید ←"
                    else -> "ساخت اولین هدف ←"
                },
                false
            ) { if (goalsAvailable) onNewGoal() else onRetry() }
        }
    }
}

/**
 * A null quote and a quote with a null priceToman both show the unavailable text instead of a
 * price. The toman unit line below is drawn in every case.
 */
@Composable
internal fun QuoteCard(title: String, quote: MarketQuote?, accent: Color, iconUrl: String, modifier: Modifier) {
    Card(modifier = modifier, colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface), shape = MaterialTheme.shapes.large) {
        Column(Modifier.padding(16.dp)) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                // The same title feeds the pill and the icon's content description, so
                // accessibility services announce the quote's name.
                StatusPill(title, accent)
                LordiconImage(
                    url = iconUrl,
                    contentDescription = "آیکن $title"
                )
            }
            Text(
                quote?.priceToman?.let(::formatToman) ?: "ناموجود",
                Modifier.padding(top = 14.dp),
                style = MaterialTheme.typography.titleLarge
            )
            Text("تومان", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
            // Shows the HH:mm part of the ISO timestamp when it is complete
            quote?.quotedAtIso?.substringAfter("T")?.take(5)?.takeIf { it.length == 5 }?.let { updatedAt ->
                Text(
                    "به‌روزرسانی $updatedAt",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
    }
}

/**
 * A tap anywhere on the card reports goal.id through onGoal. The caller's modifier is applied
 * first, and full width and the click handler are chained after it.
 */
@Composable
fun GoalCard(goal: Goal, onGoal: (Long) -> Unit, modifier: Modifier = Modifier) {
    // goalProgress derives fundedToman, percent, expectedPercent and pace from the goal. Every
    // line below reads from this one result, so the numbers, bar and status text stay consistent.
    val progress = goalProgress(goal)
    Card(modifier.fillMaxWidth().clickable(onClick = { onGoal(goal.id) }), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface), shape = MaterialTheme.shapes.large) {
        Column(Modifier.padding(18.dp)) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text(goal.name, style = MaterialTheme.typography.titleLarge)
                StatusPill(strategyLabel(goal.strategy))
            }
            Text("مبلغ هدف: ${formatToman(goal.targetToman)} تومان", Modifier.padding(top = 10.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
            Row(Modifier.fillMaxWidth().padding(top = 12.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                Text(
                    "خرید ثبت‌شده: ${formatToman(progress.fundedToman)} تومان",
                    style = MaterialTheme.typography.bodyMedium
                )
                Text("${formatNumber(progress.percent.toLong())}٪", color = Leaf400, fontWeight = FontWeight.ExtraBold)
            }
            LinearProgressIndicator(GoalProgressFraction(progress), Modifier.fillMaxWidth().padding(top = 8.dp))
            // FINISHED drops the expected-percent suffix and leaves the status text alone; every
            // other pace appends the schedule's expected percent. BEHIND is the only pace drawn in
            // Wheat400.
            Text(
                when (progress.pace) {
                    GoalPace.AHEAD -> "جلوتر از برنامه"
                    GoalPace.BEHIND -> "عقب‌تر از برنامه"
                    GoalPace.ON_TRACK -> "طبق برنامه"
                    GoalPace.NOT_STARTED -> "در آغاز مسیر"
                    GoalPace.FINISHED -> "هدف تکمیل شده"
                } + if (progress.pace == GoalPace.FINISHED) "" else " · پیشرفت روزانهٔ برنامه: ${formatNumber(progress.expectedPercent.toLong())}٪ از زمان",
                Modifier.padding(top = 8.dp),
                color = if (progress.pace == GoalPace.BEHIND) Wheat400 else Leaf400,
                style = MaterialTheme.typography.bodySmall
            )
            // Only the exact string weekly gets the weekly label; any other frequency value is
            // shown as monthly.
            Text(
                "${formatToman(goal.contributionToman)} تومان · ${if (goal.frequency == "weekly") "هفتگی" else "ماهانه"}",
                Modifier.padding(top = 5.dp),
            )
            // This line is plain text, not a button; the tap is handled by the card's own click
            // handler.
            Text(
                "تنظیم برداشت ←", Modifier.padding(top = 12.dp),
                color = Leaf400,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/**
 * Creates a new fa-IR NumberFormat on each call, so no formatter instance is shared between
 * callers or threads. A value such as 1250000 prints with that locale's digits and group
 * separators.
 */
fun formatToman(value: Long): String = NumberFormat.getNumberInstance(Locale("fa", "IR")).format(value)
/**
 * Same formatting as formatToman, but private; it is used for counts and percentages in this file.
 */
private fun formatNumber(value: Long): String = NumberFormat.getNumberInstance(Locale("fa", "IR")).format(value)
/**
 * Maps the three known strategy keys to labels; any other value falls through to the combined
 * tether-and-gold label.
 */
fun strategyLabel(value: String) = when (value) {
    "tether" -> "تتر"
    "gold" -> "طلا"
    "tether-gold" -> "تترگلد"
    else -> "ترکیبی تتر و طلا"
}
