/*
 * Decides for each tapped link, using the shared deep-link parser, between the audiobook callback
 * and an external view intent.
 */
package ru.elretix.droid.dashboard.bookcard

import android.content.Intent
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import ru.elretix.droid.shared.utils.ServerPaths
import ru.elretix.droid.shared.utils.getTypeAndIdForDeeplinkData

/**
 * Keeps the description page in place when a link in it is tapped: an audiobook link
 * ("/-/a/<id>") goes to [onAudioBookClick] with its id, any other link opens outside the app.
 */
class DescriptionWebViewClient(private val onAudioBookClick: (Int) -> Unit) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val url = request.url
        // A path the helper cannot parse yields null, which becomes a null pair and falls through
        // to the external branch.
        val (path, id) = getTypeAndIdForDeeplinkData(url.path ?: "") ?: (null to null)
        // Trailing slashes are dropped before parsing, so an id of "15/" gives 15; anything
        // non-numeric gives null and the link opens outside.
        val bookId = id?.trimEnd('/')?.toIntOrNull()
        if (path == ServerPaths.AUDIOBOOK && bookId != null) {
            onAudioBookClick(bookId)
        } else {
            // runCatching swallows a failed start, such as no app that can view the URL, so the
            // tap then does nothing.
            runCatching { view.context.startActivity(Intent(Intent.ACTION_VIEW, url)) }
        }
        return true
    }
}
