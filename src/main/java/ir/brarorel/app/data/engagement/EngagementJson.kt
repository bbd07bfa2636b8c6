/*
 * Converts an engagement JSON object into an EngagementSummary. Every field is read with strict
 * getters, so a missing or wrongly typed key throws JSONException. The nested goal is the one
 * exception.
 */
package ir.brarorel.app.data.engagement

import ir.brarorel.app.domain.engagement.EngagementSummary
import ir.brarorel.app.domain.engagement.GoalJourney
import org.json.JSONArray
import org.json.JSONObject

internal fun JSONObject.toEngagementSummary(): EngagementSummary {
    // optJSONObject returns null when featured_goal is absent or not an object, so featuredGoal
    // ends up null instead of the parse failing.
    val featured = optJSONObject("featured_goal")
    return EngagementSummary(
        currentStreakDays = getInt("current_streak_days"),
        longestStreakDays = getInt("longest_streak_days"),
        activeDays = getInt("active_days"),
        weeklyActiveDays = getInt("weekly_active_days"),
        weeklyGoalDays = getInt("weekly_goal_days"),
        weekActivity = getJSONArray("week_activity").toBooleans(),
        weekdayLabels = getJSONArray("weekday_labels").toStrings(),
        nextMilestoneDays = getInt("next_milestone_days"),
        firstVisitToday = getBoolean("first_visit_today"),
        visitedToday = getBoolean("visited_today"),
        growthStage = getString("growth_stage"),
        nextAction = getString("next_action"),
        featuredGoal = featured?.let {
            GoalJourney(
                id = it.getLong("id"),
                name = it.getString("name"),
                progressPercent = it.getInt("progress_percent"),
                nextCheckpoint = it.getInt("next_checkpoint"),
            )
        },
    )
}

/**
 * Builds a list of exactly length() items in index order. An empty array gives an empty list, and
 * an element that can't be read as a boolean throws.
 */
private fun JSONArray.toBooleans(): List<Boolean> = List(length()) { index -> getBoolean(index) }

/**
 * Works the same way for strings: getString throws on a null or absent element.
 */
private fun JSONArray.toStrings(): List<String> = List(length()) { index -> getString(index) }
