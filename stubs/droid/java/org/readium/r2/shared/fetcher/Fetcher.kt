// Stand-in for Readium's Fetcher (org.readium.r2.shared.fetcher), written from the app's callers:
// a source of a publication's resources, addressed by Link.
package org.readium.r2.shared.fetcher

import org.readium.r2.shared.publication.Link

/**
 * Gives access to the resources of a publication.
 */
interface Fetcher {

    /**
     * Links of the resources this fetcher can give.
     */
    suspend fun links(): List<Link>

    /**
     * The resource at [link]'s href; a [FailureResource] when there is none.
     */
    fun get(link: Link): Resource

    suspend fun close()
}
