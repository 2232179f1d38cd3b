package ru.elretix.droid.auth.utils

class InputValidators {
    companion object {
        // Returns the first non-success result, or success when every validator passes.
        fun <T> validate(
            source: T,
            vararg validators: (T) -> ValidationResult
        ): ValidationResult {
            // Order matters, because validators after the first failure never run. With no
            // validators, the result is success.
            validators.forEach {
                val result = it(source)
                if (result != ValidationSuccess) return result
            }
            return ValidationSuccess
        }
    }
}
