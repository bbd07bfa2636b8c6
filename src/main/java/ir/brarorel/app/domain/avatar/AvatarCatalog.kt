/*
 * Defines the fixed list of selectable avatars and looks one up by id, with a fallback entry when
 * no id matches.
 */
package ir.brarorel.app.domain.avatar

import ir.brarorel.app.R

/**
 * Order matters here: avatarFor falls back by position, and duplicate ids would always resolve to
 * the earliest entry.
 */
val avatarCatalog = listOf(
    AvatarOption("lady", "پیش‌فرض خانم", R.drawable.avatar_lady),
    AvatarOption("gent", "پیش‌فرض آقا", R.drawable.avatar_gent),
    AvatarOption("sunny", "آفتابی", R.drawable.avatar_sunny),
    AvatarOption("moon", "ماه‌تاب", R.drawable.avatar_moon),
    AvatarOption("golden", "طلایی", R.drawable.avatar_golden),
    AvatarOption("rain", "بارانی", R.drawable.avatar_rain),
    AvatarOption("artist", "هنرمند", R.drawable.avatar_artist),
    AvatarOption("reader", "کتاب‌خوان", R.drawable.avatar_reader),
    AvatarOption("traveler", "ماجراجو", R.drawable.avatar_traveler),
    AvatarOption("spring", "بهاری", R.drawable.avatar_spring),
    AvatarOption("star", "ستاره‌ای", R.drawable.avatar_star),
    AvatarOption("cozy", "دلگرم", R.drawable.avatar_cozy),
)

/**
 * A null or unknown id, e.g. avatarFor(null), returns index 2, the "sunny" entry;
 * avatarFor("moon") returns the moon option.
 */
fun avatarFor(id: String?): AvatarOption =
    avatarCatalog.firstOrNull { it.id == id } ?: avatarCatalog[2]
