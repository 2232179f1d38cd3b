// Stand-in for Readium's search service (org.readium.r2.shared.publication.services.search),
// written from the app's callers: plain-text search over the reading order's (X)HTML.
package org.readium.r2.shared.publication.services.search

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.LocatorCollection
import org.readium.r2.shared.publication.Publication

private const val CONTEXT_LENGTH = 40

/**
 * Finds [query], ignoring case, in the text of each reading-order resource. Gives one
 * [LocatorCollection] for each resource with hits, in reading order, each hit a [Locator] whose
 * text holds the match with the text around it, and whose position is the resource's 1-based
 * index. Fails when a resource cannot be read.
 */
suspend fun Publication.search(query: String): Result<Iterator<LocatorCollection>> =
    withContext(Dispatchers.IO) {
        // Reads and searches every resource before returning; Readium's search gives null for a
        // publication it cannot search, and its SearchIterator fetches one page of hits on each
        // next() call.
        runCatching {
            readingOrder.mapIndexedNotNull { index, link ->
                val text = plainText(String(get(link).read(), Charsets.UTF_8))
                val locators = mutableListOf<Locator>()
                var start = text.indexOf(query, ignoreCase = true)
                while (query.isNotEmpty() && start >= 0) {
                    val end = start + query.length
                    val progression = start.toDouble() / text.length
                    locators.add(
                        Locator(
                            href = link.href,
                            type = link.type ?: "",
                            title = link.title,
                            locations = Locator.Locations(
                                progression = progression,
                                position = index + 1,
                                totalProgression = (index + progression) / readingOrder.size
                            ),
                            text = Locator.Text(
                                before = text.substring((start - CONTEXT_LENGTH).coerceAtLeast(0), start),
                                highlight = text.substring(start, end),
                                after = text.substring(end, (end + CONTEXT_LENGTH).coerceAtMost(text.length))
                            )
                        )
                    )
                    start = text.indexOf(query, end, ignoreCase = true)
                }
                locators.takeIf { it.isNotEmpty() }?.let { LocatorCollection(it) }
            }.iterator()
        }
    }

private val entities = mapOf("amp" to "&", "lt" to "<", "gt" to ">", "quot" to "\"", "apos" to "'", "nbsp" to " ")

/**
 * The text of an (X)HTML document's body: tags, scripts and styles dropped, entities decoded,
 * white space collapsed.
 */
internal fun plainText(html: String): String = html
    .replace(Regex("(?is)<head[\\s>].*?</head>|<script[\\s>].*?</script>|<style[\\s>].*?</style>|<!--.*?-->"), " ")
    .replace(Regex("<[^>]*>"), " ")
    .replace(Regex("&(#x[0-9a-fA-F]+|#[0-9]+|[a-zA-Z]+);")) {
        val name = it.groupValues[1]
        when {
            name.startsWith("#x") -> codePoint(name.substring(2).toIntOrNull(16))
            name.startsWith("#") -> codePoint(name.substring(1).toIntOrNull())
            else -> entities[name]
        } ?: it.value
    }
    .replace(Regex("\\s+"), " ")
    .trim()

private fun codePoint(code: Int?): String? =
    code?.takeIf { Character.isValidCodePoint(it) }?.let { String(Character.toChars(it)) }
