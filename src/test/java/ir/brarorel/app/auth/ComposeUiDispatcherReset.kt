/*
 * Robolectric test support that unsticks Compose's shared main-thread dispatcher by reflecting
 * into it.
 */
package ir.brarorel.app.auth

import androidx.compose.ui.platform.AndroidUiDispatcher
import org.robolectric.util.ReflectionHelpers
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Compose's AndroidUiDispatcher.Main is static, but Robolectric empties the main looper between
 * tests: a dispatch or frame it had posted is lost while its "scheduled" flags stay set, and the
 * global snapshot manager's work never runs again, so later tests never recompose. Call before a
 * test touches Compose: clears the flags and runs what was queued.
 */
fun resumeComposeUiDispatcher() {
    // Main is a coroutine context whose ContinuationInterceptor element is the AndroidUiDispatcher
    // itself.
    val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
    // setField needs these private field names to match the Compose version in use, or it throws.
    ReflectionHelpers.setField(dispatcher, "scheduledFrameDispatch", false)
    ReflectionHelpers.setField(dispatcher, "scheduledTrampolineDispatch", false)
    // An empty task makes the dispatcher schedule itself again on the current looper.
    dispatcher.dispatch(EmptyCoroutineContext, Runnable {})
}
