package org.readium.r2.shared.fetcher

import org.readium.r2.shared.publication.Link

/**
 * Dispatches requests to multiple child fetchers.
 *
 * The first route accepting the href - default behavior - is used.
 *
 */
class RoutingFetcher(private val routes: List<Route>) : Fetcher {

    constructor(local: Fetcher, remote: Fetcher) : this(
        listOf(
            // Local links are served by the local fetcher, anything else falls through to the remote one.
            Route(local, { link -> link.href.startsWith("/") }),
            Route(remote)
        )
    )

    /**
     * Without a predicate the route accepts every link, so it should come last.
     */
    class Route(val fetcher: Fetcher, val accepts: (Link) -> Boolean = { true })

    /**
     * Links from all children are concatenated in route order.
     */
    override suspend fun links(): List<Link> = routes.flatMap { it.fetcher.links() }

    override fun get(link: Link): Resource {
        // Routes are tried in list order, so an earlier matching route shadows later ones. If none
        // accepts the link, a NotFound failure resource is returned instead of throwing.
        val route = routes
            .firstOrNull { it.accepts(link) }
            ?: return FailureResource(link, Resource.Exception.NotFound())

        return route.fetcher.get(link)
    }

    override suspend fun close() {
        for (route in routes) {
            route.fetcher.close()
        }
    }
}
