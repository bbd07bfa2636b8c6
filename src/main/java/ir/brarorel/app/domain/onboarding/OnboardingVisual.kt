/*
 * Selects a slide's illustration; onboardingSlides uses each constant exactly once.
 */
package ir.brarorel.app.domain.onboarding

enum class OnboardingVisual {
  Welcome,
  Comparison,
  Allocation,
  Plan,
}
