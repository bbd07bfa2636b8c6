package ir.brarorel.app.ui.screens.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Each lambda sits in an object val, so it is built once and shared by every caller.
 */
object ComposableSingletonsProfileScreenKt {
	internal val `lambda-1`: @Composable RowScope.() -> Unit = profileScreenLambda1
	internal val `lambda-2`: @Composable ColumnScope.() -> Unit = profileScreenLambda2
	internal val `lambda-3`: @Composable ColumnScope.() -> Unit = profileScreenLambda3
	/**
	 * Confirm label, "yes, log out"; the next is the dismiss label, "no, stay".
	 */
	internal val `lambda-4`: @Composable RowScope.() -> Unit = { Text(text = "بله، خارج شو") }
	internal val `lambda-5`: @Composable RowScope.() -> Unit = { Text(text = "نه، بمان") }
	/**
	 * Dialog title asking whether to log out.
	 */
	internal val `lambda-6`: @Composable () -> Unit = { Text(text = "از حسابت خارج می‌شوی؟") }
	/**
	 * Body warning that logging in again needs a new verification code.
	 */
	internal val `lambda-7`: @Composable () -> Unit = { Text(text = "برای ورود دوباره، کد تأیید تازه می‌گیری.") }

}
