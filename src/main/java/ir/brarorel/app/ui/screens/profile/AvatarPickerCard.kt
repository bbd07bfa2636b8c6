/*
 * Shows a card where the user picks an avatar from a catalog laid out in rows of three, and saves
 * the choice through AuthRepository.updateAvatar in the caller's coroutine scope. Two pieces of
 * state drive it: selected, the tile being highlighted, and saved, the choice the server last
 * confirmed. The save button is enabled only while they differ and no save is running. On success
 * both values are reset from the returned user; on failure an error text appears under the button.
 */
package ir.brarorel.app.ui.screens.profile

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ir.brarorel.app.data.auth.AuthRepository
import ir.brarorel.app.domain.avatar.AvatarOption
import ir.brarorel.app.domain.avatar.avatarCatalog
import ir.brarorel.app.domain.avatar.avatarFor
import ir.brarorel.app.ui.theme.Leaf400
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun AvatarPickerCard(initialID: String?, authRepository: AuthRepository, scope: CoroutineScope) {
    // Both selected and saved are keyed on initialID, so a new initialID resets them. avatarFor
    // turns the possibly null ID into a catalog option. Because both start equal, the save button
    // stays disabled until the user picks a different tile.
    var selected by remember(initialID) { mutableStateOf(avatarFor(initialID).id) }
    var saved by remember(initialID) { mutableStateOf(avatarFor(initialID).id) }
    // busy and message are not keyed, so they survive a change of initialID.
    var busy by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf("") }

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.large,
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
    ) {
        Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
            Text("شخصیت حساب من", color = Leaf400, fontWeight = FontWeight.Bold)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text("سُنبِیِ خودت را انتخاب کن", fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleLarge)
                    Text(
                        "دو طرح پیش‌فرض و ده همراه دیگر؛ انتخابت اختیاری است.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                // The header preview follows saved rather than selected, so tapping a tile does
                // not change it until a save succeeds.
                AvatarPreview(avatarFor(saved), size = 68)
            }

            // chunked(3) splits the catalog into rows, so 12 options give 4 full rows. A shorter
            // last row has fewer cards, and since each card takes weight(1f), those cards stretch
            // wider than the ones in full rows.
            avatarCatalog.chunked(3).forEach { rowOptions ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    rowOptions.forEach { option ->
                        val isSelected = selected == option.id
                        Card(
                            modifier = Modifier
                                .weight(1f)
                                .semantics(mergeDescendants = false) { this.selected = isSelected }
                                .clickable {
                                    selected = option.id
                                    // Clearing message hides the outcome of an earlier save once
                                    // the user picks a different tile.
                                    message = ""
                                },
                            colors = CardDefaults.cardColors(
                                containerColor = if (isSelected) Leaf400.copy(alpha = 0.12f)
                                else MaterialTheme.colorScheme.surfaceVariant,
                            ),
                            border = androidx.compose.foundation.BorderStroke(
                                if (isSelected) 2.dp else 1.dp,
                                if (isSelected) Leaf400 else MaterialTheme.colorScheme.outline,
                            ),
                        ) {
                            Column(
                                Modifier.padding(8.dp),
                                verticalArrangement = Arrangement.spacedBy(4.dp),
                                horizontalAlignment = Alignment.CenterHorizontally,
                            ) {
                                AvatarPreview(option, size = 72)
                                Text(
                                    option.label,
                                    style = MaterialTheme.typography.labelSmall,
                                    fontWeight = FontWeight.SemiBold,
                                )
                            }
                        }
                    }
                }
            }

            Button(
                onClick = {
                    busy = true
                    message = ""
                    scope.launch {
                        // runCatching turns an exception thrown by updateAvatar into a failed
                        // Result, so fold handles both outcomes in one place.
                        val result = runCatching { authRepository.updateAvatar(selected) }
                        // busy is cleared before either branch runs. After a success, selected
                        // equals saved, so the button stays disabled anyway.
                        busy = false
                        result.fold(
                            onSuccess = { user ->
                                selected = avatarFor(user.avatarId).id
                                saved = selected
                                message = "شخصیت حساب ذخیره شد."
                            },
                            onFailure = { message = it.message ?: "ذخیره سُنبِی انجام نشد." },
                        )
                    }
                },
                enabled = !busy && selected != saved,
            ) {
                // The spinner sits beside the label only while a save is in flight.
                if (busy) CircularProgressIndicator(Modifier.height(18.dp), strokeWidth = 2.dp)
                Text("ذخیرهٔ شخصیت حساب")
            }
            // An empty string means "no message", so nothing is drawn until a save finishes.
            if (message.isNotBlank()) Text(message, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/**
 * Draws the option's drawable as a circle, size dp on each side. The option's label goes into the
 * content description for screen readers.
 */
@Composable
private fun AvatarPreview(option: AvatarOption, size: Int) {
    Image(
        painter = painterResource(option.drawable),
        contentDescription = "آواتار ${option.label}",
        modifier = Modifier.size(size.dp).clip(CircleShape),
    )
}
