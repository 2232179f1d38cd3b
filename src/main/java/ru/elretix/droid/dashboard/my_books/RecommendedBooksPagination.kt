/*
 * Builds a paginator of recommended books that loads pages from the repository and keeps loaded
 * items in step with favorite changes. Each favorites event becomes a ModifyItem wish that copies
 * matching items with the new liked flag.
 */
package ru.elretix.droid.dashboard.my_books

import kotlinx.coroutines.flow.map

import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.entity.BookItemNetwork
import ru.elretix.droid.shared.repos.BooksRepository
import ru.elretix.droid.shared.ui.base.elm.Paginator
import ru.elretix.droid.shared.utils.Changes

/**
 * The offset skips the earlier pages, so page 3 starts after 2 × PAGE_ITEMS_COUNT items. Items
 * match only when both bookId and type agree, so an item with the same id but another type keeps
 * its old liked flag.
 */
fun recommendedBooksPagination(booksRepository: BooksRepository, changes: Changes): Paginator<BookItemNetwork> =
    object : Paginator<BookItemNetwork>(
        // Pages are numbered from 1, 15 books per page
        getPage = { page, limit -> booksRepository.getRecommendedBooks(limit, (page - 1) * Constants.Paging.PAGE_ITEMS_COUNT) },
        bootstrapper = setOf(
            changes.favoritesChangedFlow.map { dto ->
                Paginator.Wish.ModifyItem<BookItemNetwork>(
                    matcher = { it.bookId == dto.id && it.type == dto.type },
                    modify = { it.copy(isLiked = dto.isLiked) }
                )
            }
        )
    ) {}
