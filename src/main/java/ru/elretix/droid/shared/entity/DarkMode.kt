package ru.elretix.droid.shared.entity

/**
 * Enum for return Ui dark mode settings.
 */
enum class DarkMode(val value: String) {
    /**
     * Each value includes its surrounding single quotes as part of the string.
     */
    ON("'dark'"),
    OFF("'light'")
}
