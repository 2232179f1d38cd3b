/*
 * Pairs a book item with its repository download state.
 */
package ru.elretix.droid.shared.entity

import ru.elretix.droid.shared.repos.BooksRepository

data class BookItemWithState(val item: BookItemNetwork, val state: BooksRepository.DownloadState) {
}
