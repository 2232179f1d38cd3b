/*
 * The target accessors return an empty string or 0 when the target or its field is null.
 */
package ru.elretix.droid.shared.entity

data class Follow(
    val id: Int,
    val type: String,
    val target: FollowTarget?
) {
    fun getTargetType(): String = target?.type ?: ""

    fun getTargetId(): Int = target?.id ?: 0
}
