/*
 * Holds the onboarding content as a fixed, ordered list of four OnboardingSlide values with
 * Persian copy. The slides cover a welcome, a comparison, an asset-allocation note and planning.
 * Each slide has a different id and a different OnboardingVisual constant, so every constant
 * appears exactly once.
 */
package ir.brarorel.app.domain.onboarding

/**
 * The list is built once, when this file's top-level values are initialised. Reordering entries
 * changes the list indices, and a new OnboardingVisual constant gets no slide until an entry is
 * added here.
 */
internal val onboardingSlides =
  listOf(
    OnboardingSlide(
      id = "welcome",
      eyebrow = "به سنبل خوش اومدی",
      title = "برای آرزوت، اول آماده شو.",
      description = "برای خرید مهمت هدف بساز، منظم جلو برو و وقتی آماده شدی با پول خودت خرید کن.",
      supportingText = "سنبل همان SNBL است: Save Now, Buy Later؛ پس‌انداز امروز، خرید فردا.",
      visual = OnboardingVisual.Welcome,
    ),
    OnboardingSlide(
      id = "comparison",
      eyebrow = "چرا سنبل؟",
      title = "اول آماده شو، بعد بخر.",
      description =
        "خرید اعتباری از بدهی شروع می‌شود؛ سنبل از هدف و ساختن توان خرید. قبل از هر خرید هم مبلغ، قیمت و کارمزد را می‌بینی.",
      supportingText = "در سنبل مسیرت با یک بدهی تازه شروع نمی‌شود.",
      visual = OnboardingVisual.Comparison,
    ),
    OnboardingSlide(
      id = "allocation",
      eyebrow = "پس‌انداز متناسب با هدفت",
      title = "برای پولی که کنار می‌گذاری، دارایی انتخاب کن.",
      description =
        "طلا، تتر، تترگلد یا ترکیبی از آن‌ها را انتخاب کن و برنامه‌ات را متناسب با هدفت بچین.",
      supportingText = "قیمت دارایی‌ها کم‌وزیاد می‌شود؛ حفظ ارزش یا بازده قطعی تضمین‌شده نیست.",
      visual = OnboardingVisual.Allocation,
    ),
    OnboardingSlide(
      id = "plan",
      eyebrow = "مسیر روشن تا خرید",
      title = "برنامه‌ات همیشه دست خودت است.",
      description = "هدف، زمان و مبلغ هر نوبت را مشخص کن و قدم‌به‌قدم پیشرفتت را ببین.",
      supportingText = "انتخاب مسیر، مبلغ و زمان همیشه دست خودت می‌ماند.",
      visual = OnboardingVisual.Plan,
    ),
  )
