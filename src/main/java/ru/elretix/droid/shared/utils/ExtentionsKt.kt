/*
 * Shared helpers that convert dp using the system display density, open mail and link intents,
 * format durations as clock strings and build a device identifier. The feedback mailer puts
 * getPsuedoUniqueID's value and device details into the message body, and it shows a dialog when
 * the intent cannot be started.
 */
package ru.elretix.droid.shared.utils

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.util.UUID
import ru.elretix.droid.shared.R
import ru.elretix.droid.shared.ui.base.fragments.BaseFragment

/**
 * Scales by the system density and truncates, so 10.dp at density 2.75 gives 27.5, which becomes
 * 27.
 */
val Int.dp: Int
    get() = (Resources.getSystem().displayMetrics.density * this).toInt()

val Float.dp: Float
    get() = Resources.getSystem().displayMetrics.density * this

fun <T> T.nullIf(b: () -> Boolean): T? {
    return if (b()) null else this
}

fun BaseFragment.openHelpEmail(userEmail: String?) {
    // Any exception while building or launching the mail intent, including a missing mail app,
    // goes to onFailure. That shows a dialog offering to copy the support address instead.
    runCatching {
        val email = "support@helpdesk.example"
        val subject = getString(R.string.feedback_template_theme)
        val builder = StringBuilder()
        // Subject and body are URI-encoded separately so that spaces and line breaks survive
        // inside the mailto query.
        builder.append("mailto:$email?subject=")
            .append(Uri.encode(subject))
            .append("&body=")

        val packageInfo = requireContext().packageManager?.getPackageInfo(requireContext().packageName, 0)
        val e = userEmail ?: getString(R.string.no_email)
        val body = getString(
            R.string.feedback_template,
            packageInfo?.versionName,
            e,
            "${Build.MANUFACTURER} - ${Build.MODEL}",
            Build.VERSION.SDK_INT,
            getPsuedoUniqueID()
        )
        builder.append(Uri.encode(body))

        val uri = Uri.parse(builder.toString())
        val intent = Intent(Intent.ACTION_VIEW, uri)
        startActivity(intent)
    }.onFailure {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.warning)
            .setMessage(R.string.cannot_find_mail_apps)
            .setPositiveButton(R.string.copy) { _, _ ->
                "support@helpdesk.example".copyTextToClipboard()
            }
            .show()
    }
}

fun openLink(context: Context, link: String) {
    runCatching {
        context.startActivity(Intent("android.intent.action.VIEW", Uri.parse(link)))
    }
}

/**
 * Takes whole seconds: 3725 gives 1 h, 2 min and 5 s and prints "1:02:05", while 125 has no hour
 * part and prints "02:05".
 */
fun getStringDurationSeconds(duration: Long): String {
    val hours = duration / 3600
    val minutes = (duration % 3600) / 60
    val seconds = duration % 60

    return if (hours >= 1) {
        String.format("%d:%02d:%02d", hours, minutes, seconds)
    } else {
        String.format("%02d:%02d", minutes, seconds)
    }
}

fun getStringDurationMilliseconds(duration: Long): String {
    // Integer division drops the leftover milliseconds, so 125999 becomes 125 seconds and prints
    // "02:05".
    val duration = duration / 1000
    val hours = duration / 3600
    val minutes = (duration % 3600) / 60
    val seconds = duration % 60

    return if (hours >= 1) {
        String.format("%d:%02d:%02d", hours, minutes, seconds)
    } else {
        String.format("%02d:%02d", minutes, seconds)
    }
}

fun getPsuedoUniqueID(): String {
    // Appends the last digit of each build string's length to a fixed prefix, so devices with
    // equal field lengths produce the same text.
    val pseudoDeviceId =
        "2021" +
                Build.BOARD.length % 10 +
                Build.BRAND.length % 10 +
                Build.DEVICE.length % 10 +
                Build.MANUFACTURER.length % 10 +
                Build.MODEL.length % 10 +
                Build.PRODUCT.length % 10

    // If the SERIAL field cannot be read or is null, the hash of the literal "serial" becomes the
    // UUID's low half.
    val serial: String? = runCatching {
        Build::class.java.getField("SERIAL").get(null)?.toString()
    }.getOrNull()

    return UUID(
        pseudoDeviceId.hashCode().toLong(),
        serial?.hashCode()?.toLong() ?: "serial".hashCode().toLong()
    ).toString()
}
