/*
 * Lets a user pick a birth date on the Persian calendar and checks such dates, holding each one as
 * an eight-digit year-month-day string of ASCII digits. All date work goes through an ICU calendar
 * fixed to the Persian calendar and the Tehran time zone, so month lengths and "today" come from
 * one source. The picker shows the chosen date on a button; pressing it opens a dialog with a
 * month menu, a year field and a grid of days. Tapping an allowed day sends the new string to the
 * caller and closes the dialog, so the caller owns the value while the dialog keeps its own year
 * and month.
 */
package ir.brarorel.app.ui.screens.auth

import android.icu.util.Calendar
import android.icu.util.TimeZone
import android.icu.util.ULocale
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ir.brarorel.app.domain.normalizeDigits
import ir.brarorel.app.ui.theme.Leaf400
import java.util.Locale

/**
 * Twelve month names in calendar order; the month number minus one indexes this list.
 */
private val months = listOf("فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور", "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند")
/**
 * Seven column headers in the same order as the grid's seven columns.
 */
private val weekdays = listOf("ش", "ی", "د", "س", "چ", "پ", "ج")

/**
 * Each call builds a new calendar, so callers can change it without affecting one another.
 */
private fun calendar(): Calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tehran"), ULocale("fa_IR@calendar=persian"))
/**
 * ICU months start at zero, so one is added to give months 1 to 12.
 */
private fun today(): PersianDay = calendar().let { PersianDay(it.get(Calendar.YEAR), it.get(Calendar.MONTH) + 1, it.get(Calendar.DAY_OF_MONTH)) }

/**
 * clear() drops the current time fields, so the result is exactly the first day of the month; the
 * month is turned back to ICU's zero-based form.
 */
private fun monthCalendar(year: Int, month: Int): Calendar = calendar().apply {
    clear()
    set(year, month - 1, 1)
}

/**
 * Accepts only real dates from 1250 up to and including today. For example, "13701305" passes the
 * digit check but fails because its month is 13.
 */
fun isValidPersianBirthDate(value: String): Boolean {
    // Exactly eight ASCII digits; a shorter, longer or non-digit value is rejected before any
    // parsing.
    if (!Regex("^\\d{8}$").matches(value)) return false
    val year = value.substring(0, 4).toInt()
    val month = value.substring(4, 6).toInt()
    val day = value.substring(6).toInt()
    if (year < 1250 || month !in 1..12 || day < 1) return false
    // The day limit comes from the calendar, so the actual length of that month is used.
    val maximum = monthCalendar(year, month).getActualMaximum(Calendar.DAY_OF_MONTH)
    if (day > maximum) return false
    val currentDay = today()
    // Compares year, then month, then day, so any date before or on today passes.
    return year < currentDay.year ||
        (year == currentDay.year && (month < currentDay.month || (month == currentDay.month && day <= currentDay.day)))
}

@Composable
fun PersianBirthDatePicker(
    value: String,
    onChange: (String) -> Unit,
) {
    // Captured once, so the future-date limits stay fixed for as long as this picker stays in the
    // composition.
    val current = remember { today() }
    var open by remember { mutableStateOf(false) }
    // Seeded only on the first composition from the first four characters of value, or thirty
    // years before now; later changes to value do not reset it.
    var year by remember { mutableIntStateOf(value.take(4).toIntOrNull() ?: current.year - 30) }
    // For "14020715", drop(4).take(2) gives "07", so the month is 7; a value with fewer than five
    // characters gives month 1.
    var month by remember { mutableIntStateOf(value.drop(4).take(2).toIntOrNull() ?: 1) }
    var yearText by remember { mutableStateOf(year.toString()) }
    var menuOpen by remember { mutableStateOf(false) }

    Text("تاریخ تولد شمسی", modifier = Modifier.padding(top = 14.dp, bottom = 6.dp), fontWeight = FontWeight.SemiBold)
    OutlinedButton(onClick = { open = true }, modifier = Modifier.fillMaxWidth()) {
        // Formats the date as year/month/day only when it is valid; otherwise prompt text is
        // shown.
        Text(if (isValidPersianBirthDate(value)) "${value.take(4)}/${value.drop(4).take(2)}/${value.takeLast(2)}" else "روز، ماه و سال تولدت را انتخاب کن")
    }
    // While the dialog is closed, none of the grid state below is built.
    if (!open) return

    // Rebuilt only when year or month changes.
    val monthStart = remember(year, month) { monthCalendar(year, month) }
    // Saturday (DAY_OF_WEEK 7) maps to column 0, matching the weekday header order.
    val firstDay = monthStart.get(Calendar.DAY_OF_WEEK) % 7
    // The number of day cells: the actual length of the selected month.
    val days = monthStart.getActualMaximum(Calendar.DAY_OF_MONTH)

    AlertDialog(
        onDismissRequest = { open = false },
        confirmButton = { TextButton(onClick = { open = false }) { Text("تأیید") } },
        title = { Text("انتخاب تاریخ تولد") },
        text = {
            Column {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column {
                        TextButton(onClick = { menuOpen = true }) { Text(months[month - 1]) }
                        DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                            // Menu index 0 stands for month 1.
                            months.forEachIndexed { index, item -> DropdownMenuItem(text = { Text(item) }, onClick = { month = index + 1; menuOpen = false }) }
                        }
                    }
                    OutlinedTextField(
                        value = yearText,
                        onValueChange = { input ->
                            yearText = normalizeDigits(input).filter(Char::isDigit).take(4)
                            yearText.toIntOrNull()?.takeIf { it in 1250..current.year }?.let { year = it }
                        },
                        modifier = Modifier.width(110.dp),
                        label = { Text("سال") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        singleLine = true,
                    )
                }
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                    weekdays.forEach {
                        Text(
                            text = it,
                            modifier = Modifier.weight(1f),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            textAlign = TextAlign.Center,
                        )
                    }
                }
                LazyVerticalGrid(
                    columns = GridCells.Fixed(7),
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(258.dp)
                        .padding(top = 8.dp),
                ) {
                    // Blank cells before day 1; a month starting on Sunday gives one spacer.
                    items(firstDay) { Spacer(Modifier.aspectRatio(1f)) }
                    items((1..days).toList()) { day ->
                        val isFutureDate =
                            year == current.year &&
                                (
                                    month > current.month ||
                                        (month == current.month && day > current.day)
                                    )
                        // Locale.US keeps the digits ASCII, so the string matches the validation
                        // regex and value. Year 1370, month 5, day 3 gives "13700503".
                        val isoDay = String.format(Locale.US, "%04d%02d%02d", year, month, day)
                        // The highlight depends only on the caller's value, so it shows only while
                        // the grid is on the selected month.
                        val isSelectedDay = value == isoDay
                        val dayBackground =
                            if (isSelectedDay) {
                                // Background for the selected day.
                                Leaf400
                            } else {
                                MaterialTheme.colorScheme.surface
                            }
                        Text(
                            text = day.toString(),
                            modifier = Modifier
                                .aspectRatio(1f)
                                .background(
                                    color = dayBackground,
                                    shape = RoundedCornerShape(12.dp),
                                ).clickable(enabled = !isFutureDate) { onChange(isoDay); open = false }
                                .padding(top = 10.dp),
                            color =
                                if (isFutureDate) {
                                    // Future days are dimmed to 35% opacity.
                                    MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.35f)
                                } else {
                                    MaterialTheme.colorScheme.onSurface
                                },
                            textAlign = TextAlign.Center,
                        )
                    }
                }
                // Footer text below the grid.
                Text("این تاریخ فقط برای تأیید هویتت استفاده می\u200cشود.", modifier = Modifier.padding(top = 10.dp), style = MaterialTheme.typography.bodySmall)
            }
        },
    )
}
