/*
 * Builds a paginator over bestseller books that loads pages by offset from the books repository.
 * Its bootstrapper turns each favorites change into a ModifyItem wish, so the liked flag on books
 * already loaded is updated in place.
 */
package ru.elretix.droid.dashboard.ticket

import kotlinx.coroutines.flow.map
import ru.elretix.droid.shared.entity.BookItemNetwork
import ru.elretix.droid.shared.entity.FavoriteBookDTO
import ru.elretix.droid.shared.repos.BooksRepository
import ru.elretix.droid.shared.ui.base.elm.Paginator
import ru.elretix.droid.shared.utils.Changes

/**
 * Page 3 requests offset (3 - 1) * 15 = 30; the second getPage argument is ignored. A change
 * applies only to books whose id and type both match it.
 */
fun bestsellersPaginator(
    booksRepository: BooksRepository,
    changes: Changes,
): Paginator<BookItemNetwork> = object : Paginator<BookItemNetwork>(
    getPage = { pageNumber, _ ->
        // Pages are 1-based and hold 15 items each
        booksRepository.getBestsellers((pageNumber - 1) * 15)
    },
    bootstrapper = setOf(
        changes.favoritesChangedFlow.map { dto: FavoriteBookDTO ->
            Paginator.Wish.ModifyItem(
                matcher = { book: BookItemNetwork ->
                    book.bookId == dto.id && book.type == dto.type
                },
                modify = { book: BookItemNetwork -> book.copy(isLiked = dto.isLiked) }
            )
        }
    ),
) {}
