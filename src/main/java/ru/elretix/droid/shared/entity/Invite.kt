package ru.elretix.droid.shared.entity

/**
 * Инвайт
 */
data class Invite(
    val id: Int,
    val link: String
)
