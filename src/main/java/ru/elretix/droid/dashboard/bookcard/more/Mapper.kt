package ru.elretix.droid.dashboard.bookcard.more

import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.entity.BookContentType
import ru.elretix.droid.shared.entity.BookItemNetwork
import ru.elretix.droid.shared.entity.BookPresentation

/**
 * relatedCount is the number of authors, and swipeable comes from isActionable.
 */
fun BookItemNetwork.toMoreData() =
  MoreBottomFragment.Data(
    id = bookId,
    targetType = type,
    imageUrl = imageUrl,
    title = title,
    authorName = authors,
    relatedCount = authors.size,
    actors = actors,
    favorite = isLiked,
    swipeable = isActionable
  )

/**
 * The exhaustive when fails to compile if BookContentType gains a value, and swipeable comes from
 * isAvailable.
 */
fun BookPresentation.toMoreData() =
  MoreBottomFragment.Data(
    id = id,
    targetType = when (type) {
      BookContentType.AUDIO -> Constants.TargetType.Audiobook
      BookContentType.TEXT -> Constants.TargetType.Book
    },
    imageUrl = imageUrl,
    title = title,
    authorName = authors,
    relatedCount = authors.size,
    actors = actors,
    favorite = isLiked,
    swipeable = isAvailable
  )
