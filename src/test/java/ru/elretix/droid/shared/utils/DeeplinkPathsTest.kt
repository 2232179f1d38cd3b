/*
 * Calls getTypeAndIdForDeeplinkData with one path of each kind. A letter after /-/ picks the
 * ServerPaths type, and the next segment is the id. /-/t has no id, any other segment counts as a
 * PROMO_OR_AUTH code, and paths outside /-/ give null.
 */
package ru.elretix.droid.shared.utils

import org.junit.Assert.assertEquals
import org.junit.Test

/** The `/-/…` deep-link paths that AppActivity hands to the deep-link handler. */
class DeeplinkPathsTest {

    @Test
    fun `each path kind gives its type and id, the promo or auth path last`() {
        assertEquals(ServerPaths.AUDIOBOOK to "42", getTypeAndIdForDeeplinkData("/-/a/42"))
        assertEquals(ServerPaths.AUTHOR to "7", getTypeAndIdForDeeplinkData("/-/r/7"))
        assertEquals(ServerPaths.SUBSCRIPTION to null, getTypeAndIdForDeeplinkData("/-/t"))
        assertEquals(ServerPaths.PROMO_OR_AUTH to "WELCOME10", getTypeAndIdForDeeplinkData("/-/WELCOME10"))
        assertEquals(null, getTypeAndIdForDeeplinkData("/books/42"))
    }
}
