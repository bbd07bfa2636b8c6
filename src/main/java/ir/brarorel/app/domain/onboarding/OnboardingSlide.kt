/*
 * Immutable slide record: an id, four Persian text fields and an illustration kind.
 */
package ir.brarorel.app.domain.onboarding

data class OnboardingSlide(
  val id: String,
  val eyebrow: String,
  val title: String,
  val description: String,
  val supportingText: String,
  val visual: OnboardingVisual,
)
