// Stand-in for Readium's Resource and FailureResource (org.readium.r2.shared.fetcher), written from
// the app's callers.
package org.readium.r2.shared.fetcher

import org.readium.r2.shared.publication.Link

/**
 * One resource of a publication.
 */
interface Resource {

    val link: Link

    /**
     * Reads the whole resource; throws [Resource.Exception] when it cannot be read.
     */
    fun read(): ByteArray

    sealed class Exception(message: String, cause: Throwable? = null) : kotlin.Exception(message, cause) {
        class NotFound(cause: Throwable? = null) : Exception("Resource not found", cause)
        class Unavailable(cause: Throwable) : Exception("Resource not readable", cause)
    }
}

/**
 * A resource that fails every read with [error].
 */
class FailureResource(override val link: Link, private val error: Resource.Exception) : Resource {
    /**
     * Throws the error here, where Readium's FailureResource returns it as a failed ResourceTry
     * from a suspending read that takes an optional byte range.
     */
    override fun read(): ByteArray = throw error
}
