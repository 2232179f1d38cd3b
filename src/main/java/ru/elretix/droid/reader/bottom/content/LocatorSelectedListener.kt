/*
 * Callback that hands a selected publication Locator to its implementer.
 */
package ru.elretix.droid.reader.bottom.content

import org.readium.r2.shared.publication.Locator

interface LocatorSelectedListener {
    fun onLocatorSelected(locator: Locator)
}
