/*
 * Builds a list item binder for news entries: it accepts only NewsPresentation items, uses
 * equality for both identity and content diffs, then fills the title, trimmed text and image, and
 * reports clicks with the bound item.
 */
package ru.elretix.droid.shared.list_delegates

import com.rerekt.rekukler.ViewBinder
import ru.elretix.droid.shared.R
import ru.elretix.droid.shared.databinding.ItemNewsBinding
import ru.elretix.droid.shared.entity.NewsPresentation
import ru.elretix.droid.shared.utils.load

/** Value: NewsPresentation*/
fun news(
    onClick: (NewsPresentation) -> Unit
) = ViewBinder<NewsPresentation, ItemNewsBinding>(
    R.layout.item_news,
    ItemNewsBinding::bind,
    { item -> item is NewsPresentation },
    { oldItem, newItem -> oldItem == newItem },
    { oldItem, newItem -> oldItem == newItem },
    {
        // The click listener is set again on each bind, so a reused view reports its current item.
        bindView { item ->
            setOnClickListener { onClick(item) }
            tvNewsTitle.text = item.title
            tvNewsText.text = item.text.trim()
            ivNews.load(item.image)
        }
    }
)
