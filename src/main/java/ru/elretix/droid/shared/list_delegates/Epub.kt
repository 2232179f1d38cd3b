/*
 * Builds list-item binders for an EPUB reader: plain titles, navigation links, search-result
 * locators and bookmarks. Each binder pairs a layout and its binding with a type check that picks
 * which items it handles, and compares items with ==. The link, locator and bookmark binders share
 * the item_epub_link layout, so each one sets which of its views show. Both bookmark binders fill
 * the row through the shared bind extension at the end.
 */
package ru.elretix.droid.shared.list_delegates

import android.os.Build
import android.text.Html
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.rerekt.rekukler.ViewBinder
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Locator
import ru.elretix.droid.shared.R
import ru.elretix.droid.shared.databinding.ItemEpubLinkBinding
import ru.elretix.droid.shared.databinding.ItemEpupTitleBinding
import ru.elretix.droid.shared.entity.BookmarkEntity
import ru.elretix.droid.shared.entity.EpubBookmark

fun epubTitle() = ViewBinder<String, ItemEpupTitleBinding>(
    R.layout.item_epup_title,
    ItemEpupTitleBinding::bind,
    { it is String },
    { old, new -> old == new },
    { old, new -> old == new }
) {
    bindView {
        root.text = it
    }
}

fun epubLink(onClick: (Link) -> Unit) = ViewBinder<Pair<Int, Link>, ItemEpubLinkBinding>(
    R.layout.item_epub_link,
    ItemEpubLinkBinding::bind,
    { it is Pair<*, *> },
    { old, new -> old == new },
    { old, new -> old == new }
) {
    bindView {
        // A link without a title shows its href.
        tv.text = it.second.title ?: it.second.href
        tv.setTextColor(ContextCompat.getColor(itemView.context, R.color.white))
        // This layout is shared with locators and bookmarks, so the page label and divider are
        // hidden for plain links.
        tvPage.isGone = true
        divider.isGone = true
        // Only the Link reaches the callback; the Int in the pair is not used here.
        setOnClickListener { _ -> onClick(it.second) }
    }
}

fun epubLocator(onClick: (Locator) -> Unit) = ViewBinder<Locator, ItemEpubLinkBinding>(
    R.layout.item_epub_link,
    ItemEpubLinkBinding::bind,
    { it is Locator },
    { old, new -> old == new },
    { old, new -> old == new }
) {
    bindView {
        // Search result text with the matched fragment highlighted
        val installed = it.text.before + "<font color=\"#ffffff\"><b>" +
                it.text.highlight + "</b></font>" + it.text.after
        tv.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(installed, 0x3f)
        } else {
            Html.fromHtml(installed)
        }

        // A locator with no position is shown as page 1.
        tvPage.text = getString(R.string.page_position, it.locations.position ?: 1)

        setOnClickListener { _ -> onClick(it) }
    }
}

fun epubBookmark(
    onBookmarkClick: (Locator) -> Unit,
    onMoreClick: (id: Int) -> Unit
) = ViewBinder<EpubBookmark, ItemEpubLinkBinding>(
    R.layout.item_epub_link,
    ItemEpubLinkBinding::bind,
    { it is EpubBookmark },
    { old, new -> old == new },
    { old, new -> old == new }
) {
    bindView {
        bind(it, onBookmarkClick, onMoreClick)
    }
}

fun epubBookmarkEntity(
    onBookmarkClick: (EpubBookmark) -> Unit,
    onMoreClick: (id: Int) -> Unit
) = ViewBinder<BookmarkEntity.EpubBookmarkEntity, ItemEpubLinkBinding>(
    R.layout.item_epub_link,
    ItemEpubLinkBinding::bind,
    { it is BookmarkEntity.EpubBookmarkEntity },
    { old, new -> old == new },
    { old, new -> old == new }
) {
    bindView {
        // The callback gets the whole bookmark, not the Locator that bind passes in.
        bind(it.item, { _ -> onBookmarkClick(it.item) }, onMoreClick)
    }
}

/**
 * Used by both bookmark binders, so a change here affects both lists.
 */
fun ItemEpubLinkBinding.bind(
    bookmark: EpubBookmark,
    onBookmarkClick: (Locator) -> Unit,
    onMoreClick: (id: Int) -> Unit
) {
    root.setOnClickListener { onBookmarkClick(bookmark.locator) }
    // Only bookmark rows show the More button, which reports the bookmark's id.
    btnMore.isVisible = true
    btnMore.setOnClickListener { onMoreClick(bookmark.id) }
    tv.text = bookmark.title
    tv.setTextColor(ContextCompat.getColor(root.context, R.color.white))
    tvPage.text = root.context.getString(
        R.string.page_position,
        bookmark.locator.locations.position ?: 1
    )
}
