/*
 * Holds the logout confirmation dialog's Persian texts as composable lambdas. The two RowScope
 * lambdas match the receiver of a Material3 button's content slot, and the two plain ones fill the
 * dialog's title and body. None of them holds state, so the same instances can be passed on every
 * recomposition.
 */
package ir.brarorel.app.ui.screens.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Each lambda sits in an object val, so it is built once and shared by every caller.
 */
object ProfileScreenSingletons {
	/**
	 * Confirm label, "yes, log out"; the next is the dismiss label, "no, stay".
	 */
	internal val confirmLogoutLabel: @Composable RowScope.() -> Unit = { Text(text = "بله، خارج شو") }
	internal val stayLoggedInLabel: @Composable RowScope.() -> Unit = { Text(text = "نه، بمان") }
	/**
	 * Dialog title asking whether to log out.
	 */
	internal val logoutDialogTitle: @Composable () -> Unit = { Text(text = "از حسابت خارج می‌شوی؟") }
	/**
	 * Body warning that logging in again needs a new verification code.
	 */
	internal val logoutDialogText: @Composable () -> Unit = { Text(text = "برای ورود دوباره، کد تأیید تازه می‌گیری.") }

}
