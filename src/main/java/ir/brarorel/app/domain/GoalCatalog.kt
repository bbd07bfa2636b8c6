/*
 * Fixed list of shop categories, plus a check that a product link points at the same shop.
 */
package ir.brarorel.app.domain

import java.net.URI

/**
 * The ids are unique, and each url sits under the shop's /category/ path.
 */
val goalCategories = listOf(
    GoalCategory(
        id = "digital",
        title = "کالای دیجیتال",
        url = "https://goalshop.example/category/digital/",
    ),
    GoalCategory(
        id = "home-kitchen",
        title = "خانه و آشپزخانه",
        url = "https://goalshop.example/category/home-kitchen/",
    ),
    GoalCategory(
        id = "gold",
        title = "طلا و زیورآلات",
        url = "https://goalshop.example/category/gold/",
    ),
    GoalCategory(
        id = "car-tools",
        title = "ابزار و خودرو",
        url = "https://goalshop.example/category/car-tools/",
    ),
    GoalCategory(
        id = "fashion",
        title = "مد و پوشاک",
        url = "https://goalshop.example/category/fashion/",
    ),
    GoalCategory(
        id = "sport-fun",
        title = "سرگرمی و ورزش",
        url = "https://goalshop.example/category/sport-fun/",
    ),
    GoalCategory(
        id = "other",
        title = "سایر کالاها",
        url = "https://goalshop.example/category/other/",
    ),
)

/**
 * A blank value counts as valid, which lets the field stay empty.
 */
fun validBajetProductUrl(value: String): Boolean {
    if (value.isBlank()) return true
    // URI throws on malformed input, and runCatching turns that into false.
    val uri = runCatching { URI(value) }.getOrNull() ?: return false
    return uri.scheme == "https" &&
        uri.host in setOf("goalshop.example", "www.goalshop.example") &&
        uri.userInfo == null
}
