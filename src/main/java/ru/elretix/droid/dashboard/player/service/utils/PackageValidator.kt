package ru.elretix.droid.dashboard.player.service.utils

import android.content.Context
import android.content.res.XmlResourceParser
import android.os.Process
import android.util.Log
import androidx.annotation.XmlRes
import org.xmlpull.v1.XmlPullParser

/**
 * Package name of the Android system platform itself.
 */
private const val ANDROID_PLATFORM = "android"

/**
 * Matches a whitespace character or a newline.
 */
private val WHITESPACE_REGEX = "\\s|\\n".toRegex()

private const val TAG = "PackageValidator"

/**
 * Decides which callers may browse PlayerService: this app, the platform, and the packages listed
 * as `<caller package="…"/>` in the given XML, each only when the calling uid really owns it.
 */
class PackageValidator(context: Context, @XmlRes xmlResId: Int) {

    private val packageManager = context.packageManager

    private val allowedPackages: Set<String> = readCallers(context.resources.getXml(xmlResId))

    fun isKnownCaller(callingPackage: String, callingUid: Int): Boolean {
        if (callingUid == Process.myUid() || callingUid == Process.SYSTEM_UID) return true
        val ownsPackage = packageManager.getPackagesForUid(callingUid)?.contains(callingPackage) == true
        val isKnown = ownsPackage && (callingPackage == ANDROID_PLATFORM || callingPackage in allowedPackages)
        if (!isKnown) Log.i(TAG, "Caller $callingPackage ($callingUid) is not allowed to browse")
        return isKnown
    }

    private fun readCallers(parser: XmlResourceParser): Set<String> {
        val packages = mutableSetOf<String>()
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType == XmlPullParser.START_TAG && parser.name == "caller") {
                parser.getAttributeValue(null, "package")
                    ?.replace(WHITESPACE_REGEX, "")
                    ?.let { packages += it }
            }
        }
        parser.close()
        return packages
    }
}
