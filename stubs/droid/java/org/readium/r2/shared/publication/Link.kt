// Stand-in for Readium's Link (org.readium.r2.shared.publication), written from the app's callers: a
// resource of a publication or an entry of its table of contents.
package org.readium.r2.shared.publication

import java.io.Serializable

/**
 * [href] is the path inside the publication, starting with "/", optionally followed by "#fragment".
 * Serializable, as lists of links travel in fragment arguments.
 */
data class Link(
    val href: String,
    val type: String? = null,
    val title: String? = null,
    val children: List<Link> = emptyList()
) : Serializable

/**
 * Index of the first link whose href, without its fragment, equals [href] without its fragment.
 */
fun List<Link>.indexOfFirstWithHref(href: String): Int? =
    indexOfFirst { it.href.substringBefore('#') == href.substringBefore('#') }.takeIf { it >= 0 }

/**
 * A locator at the start of this link's resource, or at its fragment when the href has one.
 */
fun Link.toLocator(): Locator {
    val fragment = href.substringAfter('#', "")
    return Locator(
        href = href.substringBefore('#'),
        type = type ?: "",
        title = title,
        locations = Locator.Locations(fragments = if (fragment.isEmpty()) emptyList() else listOf(fragment))
    )
}
