/*
 * Converts Long time values between units with integer arithmetic. Division truncates, so 1999 ms
 * gives 1 s.
 */
package ru.elretix.droid.shared.utils

fun Long.getSecondsFromMilliseconds(): Long {
    return this / 1000
}

fun Long.getMinutesFromSeconds(): Long {
    return this / 60
}

fun Long.getHoursFromSeconds(): Long {
    return this / 3600
}

fun Long.getMillisecondsFromSeconds(): Long {
    return this * 1000
}
