/*
 * Defines list delegates built with viewBinder. Two bind bookmark rows into the same item_bookmark
 * layout, one from BookmarkPresentation and one from BookmarkEntity.Bookmark. The third binds
 * BookmarkEntity.BookTitle rows into item_chapter_title. Bookmark rows pass only the item id to
 * their callbacks.
 */
package ru.elretix.droid.shared.list_delegates

import androidx.core.content.ContextCompat

import com.rerekt.rekukler.viewBinder

import ru.elretix.droid.shared.R
import ru.elretix.droid.shared.databinding.ItemBookmarkBinding
import ru.elretix.droid.shared.databinding.ItemChapterTitleBinding
import ru.elretix.droid.shared.entity.BookmarkEntity
import ru.elretix.droid.shared.entity.BookmarkPresentation

/**
 * Row taps go to onClick and the more button to onMoreClick, each with the bound item's id.
 * Listeners are set again on every bind, so a recycled view calls back with its current item.
 */
fun bookmark(onClick: (Int) -> Unit, onMoreClick: (Int) -> Unit) =
    viewBinder<BookmarkPresentation, ItemBookmarkBinding>(R.layout.item_bookmark, ItemBookmarkBinding::bind) {
        bindView { item ->
            setOnClickListener { onClick(item.id) }
            tvTime.text = item.timeString
            setOnClickListener {
                onClick(item.id)
            }
            btnMore.setOnClickListener {
                onMoreClick(item.id)
            }
        }
    }

fun bookmarkEntity(onClick: (Int) -> Unit, onMoreClick: (Int) -> Unit) =
    viewBinder<BookmarkEntity.Bookmark, ItemBookmarkBinding>(R.layout.item_bookmark, ItemBookmarkBinding::bind) {
        bindView { item ->
            setOnClickListener { onClick(item.id) }

            btnMore.setOnClickListener { onMoreClick(item.id) }

            tvTime.text = item.timeString
            // Selected bookmarks get white time text and the others lightGray. The colour is set
            // on every bind, since a recycled view would otherwise keep the previous item's
            // colour.
            tvTime.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    if (item.isSelected) R.color.white else R.color.lightGray
                )
            )
        }
    }

/**
 * Title rows show only the title and set no click listeners.
 */
fun bookmarkEntityTitle() =
    viewBinder<BookmarkEntity.BookTitle, ItemChapterTitleBinding>(R.layout.item_chapter_title, ItemChapterTitleBinding::bind) {
        bindView { item ->
            tvTitle.text = item.title
        }
    }
