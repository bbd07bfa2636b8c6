package ir.brarorel.app.ui.screens.dashboard

import ir.brarorel.app.domain.engagement.GoalJourney

// Converts a journey's percent progress into a 0..1 fraction.
internal class GoalJourneyFraction(private val journey: GoalJourney) : () -> Float {
    override operator fun invoke(): Float {
        // Same scaling: a progressPercent of 80 yields 0.8, unclamped.
        return journey.progressPercent.toFloat() / 100.0f
    }
}
