/*
 * Matches the address against PatternsCompat.EMAIL_ADDRESS and fails with the wrong-email message.
 */
package ru.elretix.droid.auth.utils

import androidx.core.util.PatternsCompat
import ru.elretix.droid.auth.R

class EmailValidator(private val allowEmpty: Boolean = false): (String) -> ValidationResult {
    override fun invoke(email: String): ValidationResult {
        // Empty input passes only when allowEmpty is set; it defaults to false here, but
        // validateEmail defaults it to true.
        if(allowEmpty && email.isEmpty()) return ValidationSuccess
        return if(PatternsCompat.EMAIL_ADDRESS.matcher(email).matches()) ValidationSuccess
        else ValidationFailed(R.string.validation_error_wrong_email)
    }
}
