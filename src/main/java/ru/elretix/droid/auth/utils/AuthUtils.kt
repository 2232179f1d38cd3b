/*
 * Helpers for the auth screens. They show a validator's result on a TextInputLayout and run the
 * shared validators on an email or a password pair. An activity-result contract turns the Google
 * sign-in result intent into a GoogleSignInResult, and a Koin factory builds a GoogleSignInClient
 * that asks for an ID token, a server auth code and the email.
 */
package ru.elretix.droid.auth.utils

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.material.textfield.TextInputLayout
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module

private const val CLIENT_ID = "YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com"

/**
 * A ValidationFailed sets its string resource as the error text and enables the error; any other
 * result clears the text and disables the error.
 */
fun TextInputLayout.showValidationText(validationResult: ValidationResult) {
    val isError = validationResult is ValidationFailed
    val errorText = if (isError) {
        context.getString((validationResult as ValidationFailed).errorResId)
    } else ""
    error = errorText
    isErrorEnabled = isError
}

fun validateEmail(
    email: String,
    allowEmpty: Boolean = true
) = InputValidators.validate(email, EmailValidator(allowEmpty))

fun validatePasswords(
    originalPassword: String,
    repeatPassword: String
) = InputValidators.validate(originalPassword to repeatPassword, DoublePasswordValidator())

private val googleAuthContract: ActivityResultContract<Intent, GoogleSignInResult?> = object :
    ActivityResultContract<Intent, GoogleSignInResult?>() {
    override fun createIntent(context: Context, input: Intent): Intent {
        return input
    }

    // A null result intent yields null, so callers must handle a missing sign-in result.
    override fun parseResult(resultCode: Int, intent: Intent?): GoogleSignInResult? {
        return if (intent == null) {
            null
        } else {
            Auth.GoogleSignInApi.getSignInResultFromIntent(intent)
        }
    }
}

fun getGoogleAuthContract(): ActivityResultContract<Intent, GoogleSignInResult?> {
    return googleAuthContract
}

fun Module.googleSignIn() {
    // Because this is a Koin factory, each request builds a fresh client.
    factory<GoogleSignInClient> {
        GoogleSignIn.getClient(
            androidContext(),
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(CLIENT_ID)
                .requestServerAuthCode(CLIENT_ID)
                .requestEmail()
                .build()
        )
    }
}
