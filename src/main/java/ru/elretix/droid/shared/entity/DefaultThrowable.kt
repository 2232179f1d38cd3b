package ru.elretix.droid.shared.entity

import java.io.IOException

/**
 * Entity for default error output.
 */
data class DefaultThrowable(val errorMessage: String?) : IOException()
