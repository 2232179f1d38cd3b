/*
 * Duration and size values, either of which may be null.
 */
package ru.elretix.droid.shared.entity

data class Bundle(
    val duration: Long?,
    val size: Long?
)
