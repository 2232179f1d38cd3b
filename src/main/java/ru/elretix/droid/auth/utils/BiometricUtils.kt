/*
 * Reports whether canAuthenticate returns BIOMETRIC_SUCCESS for BIOMETRIC_WEAK.
 */
package ru.elretix.droid.auth.utils

import androidx.biometric.BiometricManager

fun BiometricManager.isCapable(): Boolean {
    return canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS
}
