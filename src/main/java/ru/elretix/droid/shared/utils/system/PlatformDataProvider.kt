/*
 * Produces PlatformData with the name Android and the OS release string, read from
 * Build.VERSION.RELEASE on each invoke.
 */
package ru.elretix.droid.shared.utils.system

import android.os.Build

private const val PLATFORM_NAME = "Android"

public data class PlatformData(
    val name: String = PLATFORM_NAME,
    val version: String,
)

public class PlatformDataProvider : () -> PlatformData {
    override fun invoke() = PlatformData(
        version = Build.VERSION.RELEASE,
    )
}
