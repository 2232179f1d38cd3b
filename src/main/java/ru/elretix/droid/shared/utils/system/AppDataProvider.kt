/*
 * Builds AppData each time it is invoked as a function, pairing the fixed name with the installed
 * package's versionName.
 */
package ru.elretix.droid.shared.utils.system

import android.content.Context
import android.content.pm.PackageManager

public class AppDataProvider(
    private val context: Context,
) : () -> AppData {
    override fun invoke() = AppData(
        name = APP_NAME,
        version = try {
            // Flags 0 asks for no extra package details; a null versionName or a failed lookup
            // yields Unknown.
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: VERSION_UNKNOWN
        } catch (_ : PackageManager.NameNotFoundException) {
            VERSION_UNKNOWN
        },
    )

    companion object {
        private const val APP_NAME = "Elretix"
        private const val VERSION_UNKNOWN = "Unknown"
    }
}
