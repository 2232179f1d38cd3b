/*
 * Builds a paged list of one author's books and keeps loaded items in step with favorite toggles
 * made anywhere.
 */
package ru.elretix.droid.dashboard.author

import kotlinx.coroutines.flow.map
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.entity.BookItemNetwork
import ru.elretix.droid.shared.repos.BooksRepository
import ru.elretix.droid.shared.ui.base.elm.Paginator
import ru.elretix.droid.shared.utils.Changes

/**
 * A page maps to offset (page - 1) × PAGE_ITEMS_COUNT, so page 1 starts at 0 and page 3 at twice
 * the page size. Each favorites event becomes a ModifyItem wish that copies the new isLiked onto
 * the items whose id and type both match.
 */
fun authorBooksPaginator(authorId: Int, booksRepository: BooksRepository, changes: Changes) =
    object : Paginator<BookItemNetwork>(
        // Pages are 1-based, 15 books per page
        { page, _ -> booksRepository.getAuthorBooks(authorId, (page - 1) * Constants.Paging.PAGE_ITEMS_COUNT) },
        setOf(
            changes.favoritesChangedFlow.map { bookInfo ->
                Paginator.Wish.ModifyItem<BookItemNetwork>(
                        { it.bookId == bookInfo.id && it.type == bookInfo.type },
                        { it.copy(isLiked = bookInfo.isLiked) }
                )
            }
        )) {}
