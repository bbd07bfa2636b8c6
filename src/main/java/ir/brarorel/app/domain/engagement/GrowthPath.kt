/*
 * Turns an EngagementSummary into Persian labels for the growth-path card, with a helper that
 * renders integers in Persian digits.
 */
package ir.brarorel.app.domain.engagement

internal fun growthPathCopy(summary: EngagementSummary): GrowthPathCopy {
  // Unknown stage codes fall through to the else label.
  val stageTitle =
    when (summary.growthStage) {
      "sprout" -> "جوانه‌ی برنامه"
      "seed" -> "دانه‌ی آرزو"
      "stem" -> "ساقه‌ی پایدار"
      else -> "سنبلِ رو‌به‌رشد"
    }
  val nextAction =
    when (summary.nextAction) {
      "create_goal" -> "اولین هدفم را بسازم"
      "assign_iban" -> "شبای مقصد را ثبت کنم"
      "activate_mandate" -> "برداشت دوره‌ای را تنظیم کنم"
      "claim_goal" -> "برای برداشت هدف آماده‌ام"
      else -> "جزئیات هدفم را ببینم"
    }
  return GrowthPathCopy(
    title = summary.featuredGoal?.let { "مسیر «${it.name}»" } ?: "آرزوهات رو عملی کن",
    description =
      summary.featuredGoal?.let {
        // Only positive progress shows a percentage, so 35 appears as ۳۵٪; zero or less shows the
        // plan-ready text instead.
        if (it.progressPercent > 0) {
          "${it.progressPercent.toPersianDigits()}٪ از مبلغ هدفت تا اینجا تأمین شده. پیشرفت واقعی‌ات اینجا می‌ماند."
        } else {
          "نقشه‌ی هدفت آماده است. هر قدم واقعی را همین‌جا می‌بینی."
        }
      } ?: "اولین هدف را بساز؛ مسیر رسیدن به آن را با هم روشن می‌کنیم.",
    stageLabel = stageTitle,
    actionLabel = nextAction,
  )
}

/**
 * Maps each ASCII digit by index into the Persian-digit string; other characters such as '-' pass
 * through unchanged.
 */
fun Int.toPersianDigits(): String =
  toString().map { ch -> if (ch in '0'..'9') "۰۱۲۳۴۵۶۷۸۹"[ch - '0'] else ch }.joinToString("")
