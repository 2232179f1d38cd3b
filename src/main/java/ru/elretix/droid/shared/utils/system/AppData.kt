package ru.elretix.droid.shared.utils.system

/**
 * The app's name and version, as sent in the User-Agent.
 */
public data class AppData(
    val name: String,
    val version: String,
)
