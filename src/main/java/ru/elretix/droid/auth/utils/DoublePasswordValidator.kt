/*
 * Fails with the different-passwords message unless both strings in the pair are exactly equal,
 * case included.
 */
package ru.elretix.droid.auth.utils

import ru.elretix.droid.auth.R

class DoublePasswordValidator: (Pair<String, String>) -> ValidationResult {
    override fun invoke(entity: Pair<String, String>): ValidationResult {
        return if(entity.first == entity.second) ValidationSuccess
        else ValidationFailed(R.string.validation_error_different_passwords)
    }
}
