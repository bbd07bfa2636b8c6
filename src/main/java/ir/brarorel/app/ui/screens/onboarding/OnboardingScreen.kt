/*
 * Renders a paged introduction flow in Compose: a header with a close button, a horizontal pager
 * with one page per entry of onboardingSlides, and a footer with page dots, a counter, and skip,
 * previous and continue controls. OnboardingScreen owns the PagerState and coroutine scope; the
 * footer only reports intents through callbacks, and the screen turns them into animated page
 * scrolls or a call to onFinished. Each page draws a fixed-height illustration picked by the
 * slide's OnboardingVisual, followed by the slide's texts. Closing, skipping, and pressing
 * continue on the last page all end in the same onFinished callback.
 */
package ir.brarorel.app.ui.screens.onboarding

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ir.brarorel.app.R
import ir.brarorel.app.domain.onboarding.OnboardingSlide
import ir.brarorel.app.domain.onboarding.OnboardingVisual
import ir.brarorel.app.domain.onboarding.onboardingSlides
import ir.brarorel.app.ui.components.LordiconImage
import ir.brarorel.app.ui.theme.Cloud500
import ir.brarorel.app.ui.theme.Leaf400
import ir.brarorel.app.ui.theme.Pine900
import ir.brarorel.app.ui.theme.Pine950
import ir.brarorel.app.ui.theme.Wheat400
import kotlinx.coroutines.launch

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun OnboardingScreen(onFinished: () -> Unit) {
    // The page count is supplied as a lambda, so the pager reads onboardingSlides.size whenever it
    // needs the count, not only once at creation. Every index check below (lastIndex, the dots,
    // the counter) relies on this same list, so slides and pager always agree on their length.
    val pagerState = rememberPagerState(pageCount = { onboardingSlides.size })
    // The scope is tied to this composable, so scroll animations launched from button clicks are
    // cancelled if the screen leaves composition mid-animation.
    val scope = rememberCoroutineScope()
    // Read during composition from currentPage, so the continue lambda below captures the value
    // for the page shown at the last recomposition; a page change recomposes the screen and
    // refreshes it.
    val isLast = pagerState.currentPage == onboardingSlides.lastIndex
    // With enabled set to false this handler does not intercept the system back action, so back
    // presses go to whatever handler sits outside this screen.
    BackHandler(enabled = false, onBack = onFinished)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.radialGradient(
                    colors = listOf(Leaf400.copy(alpha = .12f), Pine950),
                    radius = 1150f
                )
            )
            .statusBarsPadding()
            .navigationBarsPadding()
    ) {
        // The header's close button is wired to the same callback as skip and as continue on the
        // last page.
        OnboardingHeader(onFinished)
        // weight(1f) gives the pager all the height left over by the header and footer, so each
        // page gets a bounded height and scrolls on its own if it is taller.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.weight(1f),
        ) { OnboardingPage(onboardingSlides[it]) }
        // activePage comes from pagerState.currentPage, so the footer's dots, counter, previous
        // button and continue label all follow the pager, including swipes that never touch the
        // footer.
        OnboardingFooter(
            activePage = pagerState.currentPage,
            onSkip = onFinished,
            onPageSelected = { scope.launch { pagerState.animateScrollToPage(it) } },
            onPrevious = { scope.launch { pagerState.animateScrollToPage(pagerState.currentPage - 1) } },
            onContinue = {
                if (isLast) {
                    // On the last slide continue finishes the flow instead of scrolling, matching
                    // the footer's label switch on the same condition.
                    onFinished()
                } else {
                    // Only reached when the current page is not the last, so currentPage + 1
                    // always stays within the slide list.
                    scope.launch { pagerState.animateScrollToPage(pagerState.currentPage + 1) }
                }
            },
        )
    }
}

@Composable
private fun OnboardingHeader(onClose: () -> Unit) {
    // SpaceBetween pushes the branding group to one edge and the close button to the other.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(11.dp)
        ) {
            // A 44dp rounded tile holding a short text label in the dark text colour over the
            // Leaf400 fill.
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(Leaf400),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    "سنبل",
                    color = Pine950,
                    fontWeight = FontWeight.Black,
                    style = MaterialTheme.typography.labelLarge
                )
            }
            Column {
                Text(
                    "راهنمای شروع",
                    fontWeight = FontWeight.Black,
                    style = MaterialTheme.typography.titleMedium
                )
                Text(
                    "کمتر از یک دقیقه",
                    color = Cloud500,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
        // The button is sized to a 48dp touch target and carries the accessible description
        // itself, which is why the icon inside passes null.
        TextButton(
            onClick = onClose,
            modifier = Modifier
                .size(48.dp)
                .semantics { contentDescription = "بستن راهنمای شروع" }
        ) {
            // The visible square is only 36dp; the outer 48dp button keeps the larger tap area
            // around it.
            Box(
                Modifier.size(36.dp).clip(RoundedCornerShape(11.dp))
                    .background(Color.White.copy(alpha = .06f)),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    Icons.Rounded.Close,
                    null,
                    modifier = Modifier.size(18.dp),
                    tint = Cloud500
                )
            }
        }
    }
}

@Composable
private fun OnboardingPage(slide: OnboardingSlide) {
    // The visual stage is a fixed 260dp tall, so on short screens the texts below it would not
    // fit; verticalScroll lets each page scroll independently inside the pager.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.Top
    ) {
        // The illustration comes first, then eyebrow, title and description in that order with
        // growing top padding between them.
        VisualStage(slide.visual)
        Text(
            slide.eyebrow,
            color = Leaf400,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.padding(top = 22.dp)
        )
        Text(
            slide.title,
            fontWeight = FontWeight.Black,
            style = MaterialTheme.typography.headlineMedium,
            modifier = Modifier.padding(top = 5.dp)
        )
        Text(
            slide.description,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.padding(top = 10.dp)
        )
        // Modifier order matters here: clip, then border, then background paint the rounded card,
        // and the final padding insets the content inside that painted area.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp, bottom = 12.dp)
                .clip(RoundedCornerShape(17.dp))
                .border(
                    1.dp,
                    MaterialTheme.colorScheme.outline.copy(alpha = .72f),
                    RoundedCornerShape(17.dp)
                )
                .background(Color.White.copy(alpha = .035f))
                .padding(horizontal = 15.dp, vertical = 12.dp)
        ) {
            // Only the Allocation slide gets the small Wheat400 dot and its 9dp gap before the
            // supporting text; every other slide shows the text alone.
            if (slide.visual == OnboardingVisual.Allocation) {
                Box(
                    Modifier
                        .size(7.dp)
                        .clip(CircleShape)
                        .background(Wheat400)
                )
                Spacer(Modifier.width(9.dp))
            }
            Text(
                slide.supportingText,
                color = Cloud500,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}

@Composable
private fun VisualStage(visual: OnboardingVisual) {
    // Every visual draws inside this 260dp, full-width, rounded and bordered stage, so the sizes
    // chosen in each visual are bounded by it.
    Box(
        Modifier
            .fillMaxWidth()
            .height(260.dp)
            .clip(RoundedCornerShape(30.dp))
            .border(
                1.dp,
                MaterialTheme.colorScheme.outline.copy(alpha = .75f),
                RoundedCornerShape(30.dp)
            )
            .background(
                Brush.radialGradient(
                    colors = listOf(
                        Leaf400.copy(alpha = .16f),
                        Pine900.copy(alpha = .75f)
                    ), radius = 560f
                )
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        // The branches cover the same four OnboardingVisual values that Sonbi maps to drawables; a
        // new value needs a branch in both places.
        when (visual) {
            OnboardingVisual.Welcome -> WelcomeVisual()
            OnboardingVisual.Comparison -> ComparisonVisual()
            OnboardingVisual.Allocation -> AllocationVisual()
            OnboardingVisual.Plan -> PlanVisual()
        }
    }
}

@Composable
private fun WelcomeVisual() {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // The tag is aligned TopEnd and padded 18dp from the corner; the inner padding after
        // background makes the pill larger than the text.
        Text(
            "آرزو",
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(18.dp)
                .clip(CircleShape)
                .border(1.dp, Wheat400.copy(alpha = .35f), CircleShape)
                .background(Wheat400.copy(alpha = .10f))
                .padding(horizontal = 13.dp, vertical = 5.dp),
            color = Wheat400,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.bodyMedium
        )
        // size asks for 285dp, but size respects incoming constraints, so the image is held to the
        // 260dp stage height and, with ContentScale.Fit, scaled to stay whole. This is the only
        // Sonbi call that passes a description.
        Sonbi(
            OnboardingVisual.Welcome,
            Modifier
                .align(Alignment.BottomCenter)
                .size(285.dp),
            "سُنبی، جوانهٔ سنبل، در حال نشان‌دادن مسیر رسیدن به هدف"
        )
    }
}

@Composable
private fun ComparisonVisual() {
    Box(
        Modifier
            .fillMaxSize()
            .padding(16.dp), contentAlignment = Alignment.TopStart
    ) {
        // The cards take 72% of the width at the start side, leaving room at the bottom end for
        // the 96dp illustration.
        Column(
            Modifier
                .fillMaxWidth(.72f)
                .align(Alignment.CenterStart),
            verticalArrangement = Arrangement.spacedBy(11.dp)
        ) {
            // The last argument picks the styling: false gives the muted card, true the Leaf400
            // highlighted one.
            ComparisonCard(
                "خرید اعتباری",
                "خرید امروز",
                "کالا  ←  پرداخت‌های آینده",
                false
            )
            ComparisonCard(
                "اول آماده شو",
                "بدون شروع با بدهی",
                "هدف  ←  قدم‌های دوره‌ای  ←  آمادگی خرید",
                true
            )
        }
        // A Box draws children in order, so this image, declared after the cards, paints on top of
        // them where they overlap.
        Sonbi(
            OnboardingVisual.Comparison,
            Modifier
                .align(Alignment.BottomEnd)
                .size(96.dp)
        )
    }
}

@Composable
private fun ComparisonCard(
    title: String,
    badge: String,
    path: String,
    highlighted: Boolean,
) {
    // The accent colours both the border and the badge background. The highlighted card uses
    // Leaf400, the other uses the theme outline colour.
    val accent = if (highlighted) Leaf400 else MaterialTheme.colorScheme.outline
    // The highlighted card gets a fainter border (alpha .45 against .6) but a tinted Leaf400
    // background, while the other card keeps a near-transparent white fill.
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .border(
                1.dp,
                accent.copy(alpha = if (highlighted) .45f else .6f),
                RoundedCornerShape(18.dp)
            )
            .background(if (highlighted) Leaf400.copy(alpha = .10f) else Color.White.copy(alpha = .035f))
            .padding(13.dp)
    ) {
        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.fillMaxWidth()
        ) {
            // maxLines 1 with softWrap false keeps title and badge on one line; text that does not
            // fit is cut off instead of wrapping into the badge.
            Text(
                title,
                color = if (highlighted) Leaf400 else MaterialTheme.colorScheme.onSurfaceVariant,
                fontWeight = FontWeight.Black,
                maxLines = 1,
                softWrap = false,
                style = MaterialTheme.typography.bodyMedium,
            )
            Text(
                badge,
                color = if (highlighted) Leaf400 else Cloud500,
                maxLines = 1,
                softWrap = false,
                style = MaterialTheme.typography.labelMedium,
                modifier = Modifier
                    .clip(CircleShape)
                    .background(accent.copy(alpha = .10f))
                    .padding(horizontal = 9.dp, vertical = 3.dp)
            )
        }
        // The path text is also forced onto one line, so a long path is truncated at the card
        // width rather than growing the card.
        Text(
            path,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.bodySmall,
            maxLines = 1,
            softWrap = false,
            modifier = Modifier.padding(top = 9.dp)
        )
    }
}

@Composable
private fun AllocationVisual() {
    Box(
        Modifier
            .fillMaxSize()
            .padding(16.dp), contentAlignment = Alignment.TopStart
    ) {
        // Declared before the column, so the asset cards draw over this 150dp image where they
        // overlap, the reverse of ComparisonVisual.
        Sonbi(
            OnboardingVisual.Allocation,
            Modifier
                .align(Alignment.BottomEnd)
                .size(150.dp)
        )
        // 62% of the width keeps the cards clear of most of the image at the bottom end.
        Column(
            Modifier
                .fillMaxWidth(.62f)
                .align(Alignment.CenterStart),
            verticalArrangement = Arrangement.spacedBy(7.dp)
        ) {
            Text(
                "ترکیب را خودت انتخاب می‌کنی",
                color = Cloud500,
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center
            )
            // Each card receives its label and an icon address; both are passed on to
            // LordiconImage, which does the loading.
            AssetCard("تتر", "https://media.lordicon.com/icons/wired/lineal/2667-logo-circle-tether.gif")
            AssetCard("طلا", "https://media.lordicon.com/icons/wired/lineal/298-coins.gif")
            AssetCard("تترگلد", "https://media.lordicon.com/icons/wired/flat/298-coins.gif")
        }
    }
}

@Composable
private fun AssetCard(label: String, icon: String) {
    // The card is drawn in the same clip, border, background, padding order as the other cards,
    // with a near-opaque Pine900 fill so it hides what lies behind it.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(9.dp),
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .border(1.dp, MaterialTheme.colorScheme.outline, RoundedCornerShape(16.dp))
            .background(Pine900.copy(alpha = .94f))
            .padding(horizontal = 11.dp, vertical = 7.dp)
    ) {
        // The label is passed as the second argument alongside the 36dp size.
        LordiconImage(icon, label, Modifier.size(36.dp))
        Text(label, fontWeight = FontWeight.ExtraBold)
    }
}

@Composable
private fun PlanVisual() {
    Box(
        Modifier
            .fillMaxSize()
            .padding(16.dp), contentAlignment = Alignment.TopStart
    ) {
        Column(
            Modifier
                .fillMaxWidth(.69f)
                .align(Alignment.CenterStart),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // forEachIndexed supplies the zero-based index used for the step number; for example
            // the third label gets i = 2 and shows step 3.
            listOf("هدف و زمان", "مبلغ و بازه", "پیگیری تا خرید").forEachIndexed { i, label ->
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(9.dp)
                ) {
                    Box(
                        Modifier
                            .size(34.dp)
                            .clip(CircleShape)
                            .background(Leaf400),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The step number goes through toPersianDigits, so index 0 becomes the
                        // character at position 1 of that function's digit table.
                        Text(
                            (i + 1).toPersianDigits(),
                            color = Pine950,
                            fontWeight = FontWeight.Black
                        )
                    }
                    // weight(1f) lets each label box fill the row after the 34dp number circle and
                    // the 9dp gap.
                    Text(
                        label,
                        fontWeight = FontWeight.ExtraBold,
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(15.dp))
                            .border(
                                1.dp,
                                MaterialTheme.colorScheme.outline,
                                RoundedCornerShape(15.dp)
                            )
                            .background(Pine900.copy(alpha = .94f))
                            .padding(11.dp)
                    )
                }
            }
        }
        // Declared last, so the illustration paints above the step rows where they overlap.
        Sonbi(
            OnboardingVisual.Plan,
            Modifier
                .align(Alignment.BottomEnd)
                .size(154.dp)
        )
    }
}

@Composable
private fun Sonbi(visual: OnboardingVisual, modifier: Modifier = Modifier, description: String? = null) {
    // An exhaustive when expression over OnboardingVisual: adding a value without a drawable here
    // stops the build instead of failing at runtime.
    val drawable = when (visual) {
        OnboardingVisual.Welcome -> R.drawable.sonbi_welcome
        OnboardingVisual.Comparison -> R.drawable.sonbi_comparison
        OnboardingVisual.Allocation -> R.drawable.sonbi_allocation
        OnboardingVisual.Plan -> R.drawable.sonbi_plan
    }
    // With the default null description the image carries no accessible text, so only the Welcome
    // call site, which passes one, is announced to accessibility services.
    Image(
        painter = painterResource(drawable),
        contentDescription = description,
        contentScale = ContentScale.Fit,
        modifier = modifier
    )
}

@Composable
private fun OnboardingFooter(
    activePage: Int,
    onSkip: () -> Unit,
    onPageSelected: (Int) -> Unit,
    onPrevious: () -> Unit,
    onContinue: () -> Unit,
) {
    // The footer is a 1dp outlined band with a translucent Pine900 fill, holding the indicator row
    // above the button row.
    Column(
        Modifier
            .fillMaxWidth()
            .border(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = .55f))
            .background(Pine900.copy(alpha = .76f))
            .padding(horizontal = 20.dp, vertical = 12.dp)
    ) {
        Row(
            Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(2.dp)
            ) {
                // One tappable 36dp box per slide index, so the number of dots always equals
                // onboardingSlides.size; each box reports its own index through onPageSelected.
                onboardingSlides.indices.forEach { index ->
                    Box(
                        modifier = Modifier
                            .size(36.dp)
                            .clickable { onPageSelected(index) }
                            .semantics { contentDescription = "رفتن به مرحله ${(index + 1).toPersianDigits()}" },
                        contentAlignment = Alignment.Center,
                    ) {
                        // The active dot widens from 7dp to 25dp and switches to Leaf400; for
                        // example on page 2 of 4, index 1 is the wide pill and the other three
                        // stay 7dp outline dots.
                        Box(
                            Modifier
                                .width(if (index == activePage) 25.dp else 7.dp)
                                .height(7.dp)
                                .clip(CircleShape)
                                .background(if (index == activePage) Leaf400 else MaterialTheme.colorScheme.outline)
                        )
                    }
                }
            }
            // Shows the one-based page and total through toPersianDigits; activePage 0 with four
            // slides renders the digits for 1 and 4.
            Text(
                "${(activePage + 1).toPersianDigits()} از ${onboardingSlides.size.toPersianDigits()}",
                color = Cloud500,
                style = MaterialTheme.typography.bodyMedium
            )
            // The weighted spacer takes all free width, pushing the skip button to the far end of
            // the row.
            Spacer(Modifier.weight(1f))
            TextButton(onClick = onSkip) { Text("رد کردن") }
        }
        Row(
            Modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Hidden on the first page, so the continue button then fills the whole row through
            // its weight.
            if (activePage > 0) {
                OutlinedButton(
                    onClick = onPrevious,
                    modifier = Modifier.height(52.dp),
                    shape = RoundedCornerShape(16.dp)
                ) {
                    Icon(Icons.AutoMirrored.Rounded.ArrowBack, null)
                    Spacer(Modifier.width(6.dp))
                    Text("قبلی")
                }
            }
            // weight(1f) makes continue take whatever width the optional previous button leaves.
            Button(
                onClick = onContinue,
                modifier = Modifier
                    .weight(1f)
                    .height(52.dp),
                shape = RoundedCornerShape(16.dp),
                colors = ButtonDefaults.buttonColors(Leaf400, Pine950),
            ) {
                // Uses the same last-index test as isLast in OnboardingScreen, so the finishing
                // label appears exactly when a tap calls onFinished.
                Text(
                    if (activePage == onboardingSlides.lastIndex) "شروع کنیم" else "ادامه",
                    fontWeight = FontWeight.Black
                )
            }
        }
    }
}

/**
 * Converts the number with toString, then replaces each ASCII digit with the character at index
 * char - '0' in the ten-character table, leaving any other character unchanged. For example 12
 * becomes "12", then table[1] followed by table[2]; for -5 the minus sign passes through and only
 * the 5 is replaced.
 */
private fun Int.toPersianDigits(): String = toString().map { char ->
    if (char in '0'..'9') "۰۱۲۳۴۵۶۷۸۹"[char - '0'] else char
}.joinToString("")
