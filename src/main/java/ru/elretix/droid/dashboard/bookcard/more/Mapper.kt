package ru.elretix.droid.dashboard.bookcard.more

import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.entity.BookContentType
import ru.elretix.droid.shared.entity.BookItemNetwork
import ru.elretix.droid.shared.entity.BookPresentation

/**
 * authorsCount is the number of authors, and canObserveDownloading comes from isActionable.
 */
fun BookItemNetwork.toMoreData() =
  MoreBottomFragment.Data(
    id = bookId,
    type = type,
    imageUrl = imageUrl,
    title = title,
    authors = authors,
    authorsCount = authors.size,
    readers = actors,
    isFavorite = isLiked,
    canObserveDownloading = isActionable
  )

/**
 * The exhaustive when fails to compile if BookContentType gains a value, and canObserveDownloading comes from
 * isAvailable.
 */
fun BookPresentation.toMoreData() =
  MoreBottomFragment.Data(
    id = id,
    type = when (type) {
      BookContentType.AUDIO -> Constants.TargetType.Audiobook
      BookContentType.TEXT -> Constants.TargetType.Book
    },
    imageUrl = imageUrl,
    title = title,
    authors = authors,
    authorsCount = authors.size,
    readers = actors,
    isFavorite = isLiked,
    canObserveDownloading = isAvailable
  )
