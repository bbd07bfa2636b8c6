/*
 * Builds the account settings screen as one scrolling column of cards: theme choice, avatar,
 * notification status, security, IBAN management, masked account details, fixed privacy and
 * access-level text, and a logout button. ProfileScreen keeps only UI state (loading, error,
 * dialog visibility). All saving and logout work goes through the repositories passed in, on the
 * caller's coroutine scope. ThemePickerCard applies a theme choice at once through a callback,
 * then saves it and reverts the choice if the save throws. Logout takes two steps: the button only
 * opens a confirmation dialog, and confirming awaits logout before calling onLoggedOut.
 */
package ir.brarorel.app.ui.screens.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ir.brarorel.app.data.auth.AuthRepository
import ir.brarorel.app.data.auth.SessionUser
import ir.brarorel.app.data.banking.BankingRepository
import ir.brarorel.app.ui.components.BrandHeader
import ir.brarorel.app.ui.components.ErrorBanner
import ir.brarorel.app.ui.components.PrimaryButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * user may be null, and every field read from it below has a fallback, so the screen still renders
 * with no session user.
 */
@Composable
fun ProfileScreen(
    user: SessionUser?,
    authRepository: AuthRepository,
    bankingRepository: BankingRepository,
    scope: CoroutineScope,
    notificationsAllowed: Boolean,
    onRequestNotifications: () -> Unit,
    onThemePreferenceChanged: (String) -> Unit,
    onLoggedOut: () -> Unit,
) {
    // loading is set and cleared only by the logout coroutine below and is passed to the logout
    // PrimaryButton.
    var loading by remember { mutableStateOf(false) }
    // error is passed to ErrorBanner and reset to null when a logout starts.
    var error by remember { mutableStateOf<String?>(null) }
    var showLogoutDialog by remember { mutableStateOf(false) }

    // The two padding calls stack: 20dp on every side, plus 90dp more at the bottom, so the bottom
    // gap is 110dp. Padding comes after verticalScroll, so it scrolls with the content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(20.dp)
            .padding(bottom = 90.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        BrandHeader(compact = true)
        Text("تنظیمات و امنیت", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Bold)
        Text("حساب من", style = MaterialTheme.typography.headlineLarge)

        // With no user or no stored preference, the picker starts on "dark".
        ThemePickerCard(
            preference = user?.themePreference ?: "dark",
            repository = authRepository,
            scope = scope,
            onChanged = onThemePreferenceChanged,
        )
        // initialID is null when there is no session user.
        AvatarPickerCard(
            initialID = user?.avatarId,
            authRepository = authRepository,
            scope = scope,
        )

        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = MaterialTheme.shapes.large,
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer),
        ) {
            Column(modifier = Modifier.padding(20.dp)) {
                Text("اعلان‌های سنبل", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Bold)
                // Both texts depend only on notificationsAllowed, so they change only when the
                // caller passes a new value after onRequestNotifications runs.
                Text(
                    if (notificationsAllowed) "اعلان‌ها روشن‌اند" else "یادآوری‌های به‌موقع، با اجازه‌ی تو",
                    style = MaterialTheme.typography.titleLarge,
                    modifier = Modifier.padding(top = 3.dp),
                )
                Text(
                    if (notificationsAllowed) {
                        "پیام‌های مهم هدف و برنامه را از مرکز اعلان سنبل دریافت می‌کنی."
                    } else {
                        "فقط رویدادهای مهم هدف و برنامه را می‌فرستیم؛ نه نوسان بازار و نه پیام‌های پی‌درپی."
                    },
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(top = 10.dp),
                )
                // The enable button appears only while notifications are off; nothing here tracks
                // whether the request succeeded.
                if (!notificationsAllowed) {
                    TextButton(onClick = onRequestNotifications, modifier = Modifier.padding(top = 6.dp), content = enableNotificationsLabel)
                }
            }
        }

        // MfaSecurityCard gets the same onLoggedOut callback as the logout dialog.
        MfaSecurityCard(authRepository, scope, onLoggedOut)
        IbanManagementCard(bankingRepository)

        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = MaterialTheme.shapes.large,
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        ) {
            Column(modifier = Modifier.padding(20.dp)) {
                Text("اطلاعات حساب", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Bold)
                Text("اطلاعات حساب", style = MaterialTheme.typography.titleLarge, modifier = Modifier.padding(top = 3.dp, bottom = 14.dp))

                // Non-null names are joined with a space, so a user with only a first name shows
                // just that name. If both are null, or both are empty strings (which join to " "),
                // ifBlank shows the fallback text.
                AccountField(
                    "نام و نام خانوادگی تأییدشده",
                    listOfNotNull(user?.firstName, user?.lastName).joinToString(" ").ifBlank { "در دسترس نیست" },
                )
                // A null mobile becomes "", which maskMobile returns unchanged, so the field shows
                // an empty value.
                AccountField("شماره موبایل", maskMobile(user?.mobile.orEmpty()))
                AccountField("کد ملی", maskNationalCode(user?.nationalCode))
                AccountField("روش ورود", "کد تأیید پیامکی")
                AccountField("وضعیت ورود", "فعال")
            }
        }

        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = MaterialTheme.shapes.large,
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            content = privacyCardContent,
        )

        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = MaterialTheme.shapes.large,
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            content = accessLevelsCardContent,
        )

        ErrorBanner(error)
        // The button does not log out; it only opens the confirmation dialog.
        PrimaryButton("خروج از حساب", loading) { showLogoutDialog = true }
    }

    // Dismissing the dialog or choosing to stay only hides it and leaves the session untouched.
    if (showLogoutDialog) {
        AlertDialog(
            onDismissRequest = { showLogoutDialog = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        scope.launch {
                            // The steps run in order inside one coroutine, so onLoggedOut is
                            // called only after authRepository.logout() has returned and the
                            // dialog has been hidden.
                            loading = true
                            error = null
                            authRepository.logout()
                            loading = false
                            showLogoutDialog = false
                            onLoggedOut()
                        }
                    },
                    content = ProfileScreenSingletons.confirmLogoutLabel,
                )
            },
            dismissButton = { TextButton(onClick = { showLogoutDialog = false }, content = ProfileScreenSingletons.stayLoggedInLabel) },
            title = ProfileScreenSingletons.logoutDialogTitle,
            text = ProfileScreenSingletons.logoutDialogText,
        )
    }
}

@Composable
private fun ThemePickerCard(
    preference: String,
    repository: AuthRepository,
    scope: CoroutineScope,
    onChanged: (String) -> Unit,
) {
    // Keyed on preference, so selected resets to the new value whenever the caller passes a
    // different preference. Between those changes it holds the user's latest tap.
    var selected by remember(preference) { mutableStateOf(preference) }
    // busy is true while a save is running and disables both chips.
    var busy by remember { mutableStateOf(false) }
    // An empty message hides the status line under the chips.
    var message by remember { mutableStateOf("") }
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.large,
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
    ) {
        Column(modifier = Modifier.padding(20.dp)) {
            Text("دسترسی‌پذیری", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
            Text("ظاهر دلخواه", style = MaterialTheme.typography.titleLarge, modifier = Modifier.padding(top = 4.dp))
            Text(
                "اگر خواندن صفحه‌های تیره سخت است، حالت روشن را انتخاب کن. انتخابت در وب هم یکسان می‌ماند.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(top = 8.dp),
            )
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Each pair is the stored value sent to updateTheme and onChanged, and the chip
                // label shown to the user.
                listOf("light" to "☀️ روشن", "dark" to "🌙 تیره").forEach { (value, title) ->
                    FilterChip(
                        selected = selected == value,
                        enabled = !busy,
                        onClick = {
                            selected = value
                            onChanged(value)
                            scope.launch {
                                // busy disables both chips until the save finishes, so only one
                                // updateTheme call runs at a time from this card.
                                busy = true
                                // Clearing the message first keeps an earlier success or error
                                // text from showing during a new save.
                                message = ""
                                // runCatching turns any exception from updateTheme into a failure
                                // result, so the chips are re-enabled on both paths.
                                val result = runCatching { repository.updateTheme(value) }
                                // On failure, the card restores the preference captured when this
                                // chip was composed and reports it back through onChanged. For
                                // example, with preference "dark", tapping light shows light at
                                // once. If the save throws, selected returns to "dark",
                                // onChanged("dark") runs, and the exception message (or a default
                                // text) is shown.
                                result.fold(onSuccess = { message = "ترجیح ظاهری ذخیره شد" }, onFailure = { error ->
                                    selected = preference
                                    onChanged(preference)
                                    message = error.message ?: "ذخیره ترجیح ظاهری انجام نشد"
                                })
                                busy = false
                            }
                        },
                        label = { Text(title) },
                    )
                }
            }
            // isNotBlank also hides a message that is only whitespace.
            if (message.isNotBlank()) {
                Text(message, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}

/** Label of the notifications card's enable button. */
internal val enableNotificationsLabel: @Composable RowScope.() -> Unit = {
    Text("فعال‌سازی اعلان‌ها")
}

/** Body of the privacy and data card. */
internal val privacyCardContent: @Composable ColumnScope.() -> Unit = {
    Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The privacy card's heading and description are fixed text with no inputs.
        Text("حریم خصوصی و داده‌ها", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Bold)
        Text(
            "SNBL فقط داده لازم برای ورود، یادآوری و سرویس‌دهی را ذخیره می‌کند. دسترسی‌ها فقط زمانی درخواست می‌شوند که ویژگی مرتبط استفاده شود.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/** Body of the access levels card. */
internal val accessLevelsCardContent: @Composable ColumnScope.() -> Unit = {
    Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The access-level line lists every role in one fixed string and does not depend on the
        // current user.
        Text("سطوح دسترسی", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Bold)
        Text(
            "کاربر: دسترسی شخصی | راهبر: دسترسی محدود تبلیغاتی | مدیر: پشتیبانی محصول | مدیر ارشد: دسترسی کامل عملیاتی",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * Shows a muted label above its value in extra-bold type, with 7dp of vertical padding so the rows
 * stay evenly spaced.
 */
@Composable
private fun AccountField(
    label: String,
    value: String,
) {
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 7.dp)) {
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        Text(value, modifier = Modifier.padding(top = 2.dp), fontWeight = FontWeight.ExtraBold)
    }
}

/**
 * Keeps the first four and last four characters with three dots between them, so "09121234567"
 * becomes "0912•••4567". Values shorter than 8 characters, including "", are returned unmasked.
 */
private fun maskMobile(value: String): String =
    if (value.length >= 8) {
        "${value.take(4)}•••${value.takeLast(4)}"
    } else {
        value
    }

/**
 * Keeps the first three and last three characters around four dots, so "1234567890" becomes
 * "123••••890". Unlike maskMobile, a null value or one shorter than 6 characters is replaced by
 * the not-registered text.
 */
private fun maskNationalCode(value: String?): String =
    value?.takeIf { it.length >= 6 }?.let {
        "${it.take(3)}••••${it.takeLast(3)}"
    } ?: "ثبت نشده"
