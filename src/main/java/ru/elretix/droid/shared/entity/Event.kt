/*
 * Three constants: PLAY, PAUSE and STOP, carrying no extra data.
 */
package ru.elretix.droid.shared.entity

enum class Event {
    PLAY,
    PAUSE,
    STOP
}
