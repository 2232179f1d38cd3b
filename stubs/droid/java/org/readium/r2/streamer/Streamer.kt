// Stand-in for Readium's Streamer (org.readium.r2.streamer), written from the app's callers: opens
// an EPUB file (zip, META-INF/container.xml, the OPF package document, its EPUB 3 navigation document
// or EPUB 2 NCX) as a Publication.
package org.readium.r2.streamer

import android.content.Context
import java.io.ByteArrayInputStream
import java.io.File
import java.io.StringReader
import java.net.URI
import javax.xml.parsers.DocumentBuilderFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.readium.r2.shared.fetcher.ZipFetcher
import org.readium.r2.shared.publication.Contributor
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.asset.FileAsset
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.xml.sax.InputSource

/**
 * Opens publications. Only EPUB is known.
 */
class Streamer(@Suppress("UNUSED_PARAMETER") context: Context) {

    /**
     * Reads the EPUB at [asset] on the IO dispatcher. Fails when it is not a zip or has no
     * container or package document. [allowUserInteraction] is accepted for the callers: opening an
     * EPUB never needs to ask the user anything.
     */
    suspend fun open(
        asset: FileAsset,
        @Suppress("UNUSED_PARAMETER") allowUserInteraction: Boolean
    ): Result<Publication> = withContext(Dispatchers.IO) {
        // Every file is parsed as EPUB here; Readium's Streamer first works out the format, also
        // opens PDF, CBZ, audiobooks and web publications, and returns a PublicationTry instead of
        // a Result.
        runCatching { EpubParser(asset.file).parse() }
    }
}

private const val OPS_NS = "http://www.idpf.org/2007/ops"

private class EpubParser(private val file: File) {

    private val fetcher = ZipFetcher(file)

    fun parse(): Publication {
        // META-INF/encryption.xml is never read, so the resources it lists come out exactly as
        // stored; Readium's EPUB parser reads it to decode protected fonts and mark encrypted
        // resources.
        val opfPath = xml("/META-INF/container.xml").elements("rootfile")
            .map { it.getAttribute("full-path") }.firstOrNull { it.isNotEmpty() }
            ?: throw IllegalArgumentException("No package document named in META-INF/container.xml")
        val opfHref = resolveHref("/", opfPath)
        val opf = xml(opfHref)
        val metadata = opf.elements("metadata").firstOrNull()
        val uniqueId = opf.documentElement.getAttribute("unique-identifier")
        val identifiers = metadata?.elements("identifier").orEmpty()
        val metas = metadata?.elements("meta").orEmpty()

        val items = opf.elements("manifest").firstOrNull()?.elements("item").orEmpty()
        val linksById = items.associate {
            it.getAttribute("id") to Link(resolveHref(opfHref, it.getAttribute("href")), it.getAttribute("media-type").ifEmpty { null })
        }
        val coverId = metas.firstOrNull { it.getAttribute("name") == "cover" }?.getAttribute("content")
        val covers = items.filter { "cover-image" in it.properties() || it.getAttribute("id") == coverId }
            .mapNotNull { linksById[it.getAttribute("id")] }

        val spine = opf.elements("spine").firstOrNull()
        val navItem = items.firstOrNull { "nav" in it.properties() }
        val ncxId = spine?.getAttribute("toc")?.ifEmpty { null }
            ?: items.firstOrNull { it.getAttribute("media-type") == "application/x-dtbncx+xml" }?.getAttribute("id")
        val toc = runCatching {
            when {
                navItem != null -> linksById[navItem.getAttribute("id")]?.let { parseNav(it.href) }
                ncxId != null -> linksById[ncxId]?.let { parseNcx(it.href) }
                else -> null
            }
        }.getOrNull().orEmpty().let { withTypes(it, linksById.values) }
        val tocFlat = flatten(toc)

        val readingOrder = spine?.elements("itemref").orEmpty().mapNotNull { linksById[it.getAttribute("idref")] }
            .map { link -> link.copy(title = tocFlat.firstOrNull { it.href.substringBefore('#') == link.href }?.title) }

        return Publication(
            metadata = Publication.Metadata(
                title = metadata?.elements("title")?.firstOrNull()?.text() ?: file.nameWithoutExtension,
                authors = metadata?.elements("creator").orEmpty().map { Contributor(it.text()) },
                identifier = (identifiers.firstOrNull { it.getAttribute("id") == uniqueId } ?: identifiers.firstOrNull())?.text()
            ),
            readingOrder = readingOrder,
            tableOfContents = toc,
            resources = linksById.values.toList(),
            coverImages = covers,
            fetcher = fetcher,
            fixedLayout = metas.any { it.getAttribute("property") == "rendition:layout" && it.text() == "pre-paginated" }
        )
    }

    /**
     * EPUB 3: the `nav` marked epub:type="toc" (else the first `nav`), its `ol` of `li`, each with
     * an `a` (or `span`) and maybe a nested `ol`.
     */
    private fun parseNav(href: String): List<Link> {
        val navs = xml(href).elements("nav")
        val nav = navs.firstOrNull { "toc" in it.getAttributeNS(OPS_NS, "type").split(' ') } ?: navs.firstOrNull()
        fun items(ol: Element?): List<Link> = ol?.children("li").orEmpty().mapNotNull { li ->
            val label = li.children("a").firstOrNull() ?: li.children("span").firstOrNull() ?: return@mapNotNull null
            Link(
                href = label.getAttribute("href").let { if (it.isEmpty()) "" else resolveHref(href, it) },
                title = label.text(),
                children = items(li.children("ol").firstOrNull())
            )
        }
        return items(nav?.children("ol")?.firstOrNull())
    }

    /**
     * EPUB 2: the NCX's navMap of nested navPoints, each with navLabel/text and content@src.
     */
    private fun parseNcx(href: String): List<Link> {
        fun points(parent: Element?): List<Link> = parent?.children("navPoint").orEmpty().map { point ->
            Link(
                href = resolveHref(href, point.children("content").firstOrNull()?.getAttribute("src").orEmpty()),
                title = point.children("navLabel").firstOrNull()?.elements("text")?.firstOrNull()?.text(),
                children = points(point)
            )
        }
        return points(xml(href).elements("navMap").firstOrNull())
    }

    /**
     * [links] with the media types of the manifest [items] they point at.
     */
    private fun withTypes(links: List<Link>, items: Collection<Link>): List<Link> = links.map { link ->
        link.copy(
            type = items.firstOrNull { it.href == link.href.substringBefore('#') }?.type,
            children = withTypes(link.children, items)
        )
    }

    private fun flatten(links: List<Link>): List<Link> = links.flatMap { listOf(it) + flatten(it.children) }

    /**
     * Parses the zip entry at [href] with namespaces and without fetching DTDs; `&nbsp;`, common in
     * XHTML, is given as the character.
     */
    private fun xml(href: String): Document {
        val text = String(fetcher.get(Link(href)).read(), Charsets.UTF_8).replace("&nbsp;", "&#160;")
        val builder = DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }.newDocumentBuilder()
        builder.setEntityResolver { _, _ -> InputSource(StringReader("")) }
        return builder.parse(ByteArrayInputStream(text.toByteArray(Charsets.UTF_8)))
    }
}

private fun Document.elements(localName: String): List<Element> = documentElement.elements(localName)

private fun Element.elements(localName: String): List<Element> = getElementsByTagNameNS("*", localName)
    .let { nodes -> (0 until nodes.length).map { nodes.item(it) as Element } }

private fun Element.children(localName: String): List<Element> = childNodes
    .let { nodes -> (0 until nodes.length).map { nodes.item(it) } }
    .filterIsInstance<Element>().filter { (it.localName ?: it.tagName) == localName }

private fun Element.text(): String = textContent.replace(Regex("\\s+"), " ").trim()

private fun Element.properties(): List<String> = getAttribute("properties").split(' ')

/**
 * [href] (percent-encoded, relative to the resource at [base], maybe with a fragment) as a path from
 * the publication's root starting with "/".
 */
internal fun resolveHref(base: String, href: String): String {
    val rawPath = href.substringBefore('#')
    val fragment = href.substringAfter('#', "")
    val path = if (rawPath.isEmpty()) base else runCatching { URI(rawPath).path }.getOrNull() ?: rawPath
    val segments = if (path.startsWith("/")) mutableListOf() else base.substringBeforeLast('/').split('/').filter { it.isNotEmpty() }.toMutableList()
    path.split('/').forEach {
        when (it) {
            "", "." -> Unit
            ".." -> segments.removeLastOrNull()
            else -> segments.add(it)
        }
    }
    return "/" + segments.joinToString("/") + if (fragment.isEmpty()) "" else "#$fragment"
}
