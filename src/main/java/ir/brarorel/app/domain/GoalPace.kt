/*
 * The pace label that goalProgress assigns by comparing actual with expected percent.
 */
package ir.brarorel.app.domain

enum class GoalPace { AHEAD, ON_TRACK, BEHIND, NOT_STARTED, FINISHED }
