// Stand-in for Readium's Publication (org.readium.r2.shared.publication), written from the app's
// callers: an opened EPUB, its metadata, reading order, table of contents and resources.
package org.readium.r2.shared.publication

import org.readium.r2.shared.fetcher.Fetcher
import org.readium.r2.shared.fetcher.Resource

/**
 * [resources] holds every item of the package's manifest (reading order included), [coverImages]
 * those marked as its cover. Resources are read through [fetcher].
 */
class Publication(
    val metadata: Metadata,
    val readingOrder: List<Link>,
    val tableOfContents: List<Link>,
    val resources: List<Link>,
    internal val coverImages: List<Link>,
    private val fetcher: Fetcher,
    fixedLayout: Boolean = false
) {

    /**
     * Reader settings this publication fixes, by name, mapped to whether they may be changed: a
     * fixed-layout EPUB locks its font size and scroll mode; a reflowable one locks nothing.
     */
    val userSettingsUIPreset: MutableMap<String, Boolean> =
        if (fixedLayout) mutableMapOf("fontSize" to false, "scroll" to false) else mutableMapOf()

    /**
     * The link at [href] (fragment ignored) among the reading order and resources.
     */
    fun linkWithHref(href: String): Link? {
        // Strips the fragment and looks only at top-level reading-order and resource links;
        // Readium's tries the href as given first, then without fragment or query, and also
        // searches nested children, alternates and the publication's other links.
        val path = href.substringBefore('#')
        return readingOrder.firstOrNull { it.href == path } ?: resources.firstOrNull { it.href == path }
    }

    /**
     * The resource of [link], read through this publication's fetcher.
     */
    fun get(link: Link): Resource = fetcher.get(link)

    data class Metadata(
        val title: String,
        val authors: List<Contributor> = emptyList(),
        val identifier: String? = null
    )
}

data class Contributor(val name: String)
