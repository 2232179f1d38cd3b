/*
 * Fixed playback speed choices, each carrying its multiplier as a Float.
 */
package ru.elretix.droid.shared.entity

enum class PlayerSpeed(val value: Float) {
    X_05(0.5f),
    X_07(0.7f),
    X_09(0.9f),
    X_1(1f),
    X_12(1.2f),
    X_15(1.5f),
    X_2(2.0f)
}
