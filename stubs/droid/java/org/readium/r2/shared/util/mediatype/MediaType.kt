// Stand-in for Readium's MediaType (org.readium.r2.shared.util.mediatype), written from the app's
// callers.
package org.readium.r2.shared.util.mediatype

/**
 * A media type such as "application/epub+zip"; [toString] gives it.
 */
class MediaType(private val string: String) {

    override fun toString(): String = string

    /**
     * Compares the string exactly; Readium's MediaType lowercases type and subtype and orders
     * parameters, so values that differ only in case or parameter order are equal there.
     */
    override fun equals(other: Any?): Boolean = other is MediaType && other.string == string

    override fun hashCode(): Int = string.hashCode()

    companion object {
        val EPUB = MediaType("application/epub+zip")

        private val byExtension = mapOf(
            "xhtml" to "application/xhtml+xml", "html" to "text/html", "htm" to "text/html",
            "css" to "text/css", "js" to "application/javascript", "xml" to "application/xml",
            "opf" to "application/oebps-package+xml", "ncx" to "application/x-dtbncx+xml",
            "jpg" to "image/jpeg", "jpeg" to "image/jpeg", "png" to "image/png", "gif" to "image/gif",
            "svg" to "image/svg+xml", "webp" to "image/webp", "ttf" to "font/ttf", "otf" to "font/otf",
            "woff" to "font/woff", "woff2" to "font/woff2", "mp3" to "audio/mpeg", "json" to "application/json"
        )

        /**
         * The media type of a file name by its extension, or null when unknown.
         */
        fun guess(name: String): String? = byExtension[name.substringAfterLast('.', "").lowercase()]
    }
}
