package ru.elretix.droid.shared.entity

/**
 * A survey from the server; its items are the answers the user picks from.
 */
data class Survey(
    val id: Int,
    val title: String,
    val description: String,
    val items: List<SurveyItem>
)
