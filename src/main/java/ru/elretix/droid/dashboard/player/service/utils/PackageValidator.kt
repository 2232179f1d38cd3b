package ru.elretix.droid.dashboard.player.service.utils

/**
 * Package name of the Android system platform itself.
 */
private const val ANDROID_PLATFORM = "android"

/**
 * Matches a whitespace character or a newline.
 */
private val WHITESPACE_REGEX = "\\s|\\n".toRegex()

private const val TAG = "PackageValidator"
