/*
 * Holds the data-access objects for book presentations, book item presentations and chapters, and
 * exposes a suspend updateBooks that takes downloads in a string-keyed map.
 */
package ru.elretix.droid.shared.system.download

import com.google.android.exoplayer2.offline.Download

import java.util.HashMap

import ru.elretix.droid.shared.system.storage.database.dao.BooksItemPresentationDao
import ru.elretix.droid.shared.system.storage.database.dao.BooksPresentationDao
import ru.elretix.droid.shared.system.storage.database.dao.ChaptersDao

class BooksUpdateManager(
	private val bookPresentation: BooksPresentationDao,
	private val bookItemPresentationDao: BooksItemPresentationDao,
	private val chaptersDao: ChaptersDao
) {
	/**
	 * Being a suspend function, it can be called only from a coroutine or another suspend
	 * function.
	 */
	suspend fun updateBooks(downloads: HashMap<String, Download>) {
	}
}
