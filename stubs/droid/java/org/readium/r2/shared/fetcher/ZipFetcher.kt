// Part of the Readium stand-in (org.readium.r2.shared.fetcher): a Fetcher reading entries of a zip
// file (an EPUB), each href being "/" + the entry's name.
package org.readium.r2.shared.fetcher

import java.io.File
import java.io.IOException
import java.util.zip.ZipFile
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.util.mediatype.MediaType

/**
 * Opens the zip on each read, so nothing stays open between reads.
 */
class ZipFetcher(private val file: File) : Fetcher {

    override suspend fun links(): List<Link> = ZipFile(file).use { zip ->
        zip.entries().asSequence().filter { !it.isDirectory }
            .map { Link(href = "/" + it.name, type = MediaType.guess(it.name)) }.toList()
    }

    override fun get(link: Link): Resource = ZipResource(link)

    override suspend fun close() {
    }

    private inner class ZipResource(override val link: Link) : Resource {
        override fun read(): ByteArray = try {
            ZipFile(file).use { zip ->
                val entry = zip.getEntry(link.href.substringBefore('#').removePrefix("/"))
                    ?: throw Resource.Exception.NotFound()
                zip.getInputStream(entry).use { it.readBytes() }
            }
        } catch (e: IOException) {
            throw Resource.Exception.Unavailable(e)
        }
    }
}
