/*
 * Both functions return the same pixels, taken from dp.
 */
package ru.elretix.droid.shared.utils

/**
 * Pixels for this many dp, as [dp] gives them; callers use both `8.getDp()` and `getDp(8)`.
 */
fun Int.getDp(): Int = dp

/**
 * Without this name, both functions would compile to a static getDp(int) and clash.
 */
@JvmName("getDpOf")
fun getDp(value: Int): Int = value.dp
