// Stand-in for Readium's Navigator (org.readium.r2.navigator), written from the app's callers: shows
// a publication and moves through it by Locator.
package org.readium.r2.navigator

import kotlinx.coroutines.flow.StateFlow
import org.readium.r2.shared.publication.Locator

/**
 * Readium's Navigator also has go(link), goForward and goBackward, with animation and completion
 * arguments on each.
 */
interface Navigator {

    /**
     * Where the reader is now; changes as it moves.
     */
    val currentLocator: StateFlow<Locator>

    /**
     * Moves to [locator]; false when it is not in the publication's reading order.
     */
    fun go(locator: Locator): Boolean
}
