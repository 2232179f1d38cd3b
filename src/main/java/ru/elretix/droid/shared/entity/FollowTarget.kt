/*
 * Fields describing a follow target, each one nullable, including optional Pictures.
 */
package ru.elretix.droid.shared.entity

data class FollowTarget(
    val id: Int?,
    val name: String?,
    val title: String?,
    val pictures: Pictures?,
    val type: String?
)
