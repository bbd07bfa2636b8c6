package ir.brarorel.app.ui.screens.dashboard

import ir.brarorel.app.domain.GoalProgress

// Converts a goal's percent progress into a 0..1 fraction.
internal class GoalProgressFraction(private val progress: GoalProgress) : () -> Float {
    override operator fun invoke(): Float {
        // A percent of 45 yields 0.45; no clamping is applied.
        return progress.percent.toFloat() / 100.0f
    }
}
