/*
 * Converts news entries into presentation models, turning the HTML body into plain text and
 * mapping each attached book through the list-item mapper.
 */
package ru.elretix.droid.shared.converters

import androidx.core.text.HtmlCompat
import com.google.gson.Gson
import ru.elretix.droid.shared.entity.News
import ru.elretix.droid.shared.entity.NewsPresentation

class NewsToNewsPresentationMapper(
    private val gson: Gson,
    private val bookNetworkToBookItemPresentationMapper: BookNetworkToBookItemPresentationMapper
) {

    fun mapList(news: List<News>): List<NewsPresentation> = news.map(::invoke)

    /**
     * The body is rendered in compact HTML mode and then converted to a string and trimmed. A
     * likes value that fails to parse counts as 0. Null objects become an empty list, and each
     * book gets index 0.
     */
    fun invoke(news: News): NewsPresentation {
        news.run {
            return NewsPresentation(
                id, title,
                HtmlCompat.fromHtml(
                    text, HtmlCompat.FROM_HTML_MODE_COMPACT
                ).toString().trimIndent()
                , tags, likes_count.parseLikesCount(gson), pictures.original, objects?.map(bookNetworkToBookItemPresentationMapper::invoke)
                    ?: listOf()
            )
        }
    }

}
