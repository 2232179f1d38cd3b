package ru.elretix.droid.shared.entity

// Replaces the book matching the DTO's id and type with a copy carrying the new like state
fun List<BookItemNetwork>.changeLikeStateById(favoriteBookDTO: FavoriteBookDTO) = map {
    // An id match alone is not enough; the type must match too.
    if (it.bookId == favoriteBookDTO.id && it.type == favoriteBookDTO.type) {
        it.copy(isLiked = favoriteBookDTO.isLiked)
    } else {
        it
    }
}

/**
 * Single-item form of the list version; returns this unchanged unless both id and type match.
 */
fun BookItemNetwork.changeLikeStateById(favoriteBookDTO: FavoriteBookDTO) =
    if (bookId == favoriteBookDTO.id && type == favoriteBookDTO.type)
        copy(isLiked = favoriteBookDTO.isLiked) else this
