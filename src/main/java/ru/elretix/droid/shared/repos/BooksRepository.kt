/*
 * Serves book lists, book details, chapters, listening progress and download states by combining
 * the network client, the local DAOs and the download tracker. Most reads try one source first and
 * fall back to another through runCatching: cache then network for book details and chapters, and
 * network then cache for bought books. Chapter lists are turned into a flat presentation list, and
 * each chapter is tagged with its download state, which is looked up by chapter URL in the
 * tracker's download map. Lists for the "my books" screens are sorted by the filter stored in
 * prefs. Player events that could not be sent are kept in prefs and sent again later.
 */
package ru.elretix.droid.shared.repos

import android.os.Parcel
import android.os.Parcelable
import com.google.android.exoplayer2.offline.Download
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import org.json.JSONArray
import org.json.JSONObject
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.converters.BookLocalModelToPresentationMapper
import ru.elretix.droid.shared.converters.BookNetworkToBookItemPresentationMapper
import ru.elretix.droid.shared.converters.BookNetworkToModelMapper
import ru.elretix.droid.shared.converters.ReviewToBookReviewLocalModelMapper
import ru.elretix.droid.shared.converters.StoreFrontToPresentationMapper
import ru.elretix.droid.shared.converters.ToProgressModelMapper
import ru.elretix.droid.shared.converters.ToProgressPresentationMapper
import ru.elretix.droid.shared.converters.getBookContentType
import ru.elretix.droid.shared.entity.BookItemNetwork
import ru.elretix.droid.shared.entity.BookNetwork
import ru.elretix.droid.shared.entity.BookPart
import ru.elretix.droid.shared.entity.BookPresentation
import ru.elretix.droid.shared.entity.BookProgressPresentation
import ru.elretix.droid.shared.entity.BookType
import ru.elretix.droid.shared.entity.BooksFilter
import ru.elretix.droid.shared.entity.ChapterDownloadState
import ru.elretix.droid.shared.entity.ChapterPresentation
import ru.elretix.droid.shared.entity.Event
import ru.elretix.droid.shared.entity.Filter
import ru.elretix.droid.shared.entity.Gift
import ru.elretix.droid.shared.entity.LocalChapters
import ru.elretix.droid.shared.entity.StoreFrontItemPresentation
import ru.elretix.droid.shared.entity.review.ReviewNetwork
import ru.elretix.droid.shared.network.MainApiClient
import ru.elretix.droid.shared.system.download.DownloadTracker
import ru.elretix.droid.shared.system.storage.Prefs
import ru.elretix.droid.shared.system.storage.database.dao.BooksItemPresentationDao
import ru.elretix.droid.shared.system.storage.database.dao.BooksPlayingHistoryDao
import ru.elretix.droid.shared.system.storage.database.dao.BooksPresentationDao
import ru.elretix.droid.shared.system.storage.database.dao.ChaptersDao
import ru.elretix.droid.shared.system.storage.database.dao.EpubBooksDao
import ru.elretix.droid.shared.system.storage.database.dao.ProgressBooksDao
import ru.elretix.droid.shared.utils.Changes
import ru.elretix.droid.shared.utils.getSecondsFromMilliseconds
import ru.elretix.droid.shared.utils.getStringDurationSeconds

class BooksRepository(
    private val apiClient: MainApiClient,
    internal val downloadTracker: DownloadTracker,
    private val booksPresentationDao: BooksPresentationDao,
    private val boughtBooksItemPresentationDao: BooksItemPresentationDao,
    internal val chaptersDao: ChaptersDao,
    private val changes: Changes,
    private val prefs: Prefs,
    private val storeFrontConverter: StoreFrontToPresentationMapper,
    private val epubBooksDao: EpubBooksDao,
    private val bookNetworkToBookItemPresentationMapper: BookNetworkToBookItemPresentationMapper,
    private val bookNetworkToModelMapper: BookNetworkToModelMapper,
    private val reviewToBookReviewLocalModelMapper: ReviewToBookReviewLocalModelMapper,
    private val bookLocalModelToPresentationMapper: BookLocalModelToPresentationMapper,
    internal val toProgressPresentationMapper: ToProgressPresentationMapper,
    private val toProgressModelMapper: ToProgressModelMapper,
    private val progressBooksDao: ProgressBooksDao,
    private val booksPlayingHistoryDao: BooksPlayingHistoryDao
) {

    /**
     * One Gson instance is shared by both parseBookToItemPresentation overloads to decode raw
     * JsonElements into BookNetwork.
     */
    internal val gson = GsonBuilder().create()

    /**
     * Flattens the parts into one list in which each Part header comes just before its chapters.
     * For example, parts A(c1, c2) and B(c3) give [Part A, c1, c2, Part B, c3]. A null chapters
     * list gives an empty list.
     */
    private fun chaptersToPresentation(chapters: List<BookPart>?, bookId: Int): List<ChapterPresentation> {
        // The download map is loaded once per call and reused for every chapter, not looked up per
        // chapter.
        val downloadsMap = downloadTracker.loadDownloads()
        return mutableListOf<ChapterPresentation>().apply {
            chapters?.forEach {
                add(
                    ChapterPresentation.Part(
                        it.id,
                        it.title,
                        it.chapters.map { chapter -> chapter.id }
                    )
                )
                addAll(it.chapters.map { chapter ->
                    ChapterPresentation.Chapter(
                        chapter.id,
                        bookId,
                        it.id,
                        it.title,
                        chapter.title,
                        getStringDurationSeconds(chapter.duration),
                        chapter.duration,
                        chapter.url,
                        chapter.html,
                        downloadState = getChapterDownloadState(downloadsMap, chapter.url)
                    )
                })
            }
        }
    }

    /**
     * Downloads are keyed by chapter URL, and a URL with no entry maps to NONE. While downloading,
     * the float percentage is truncated, so 42.9 becomes DOWNLOADING(42).
     */
    fun getChapterDownloadState(downloads: Map<String, Download>, chapterUrl: String): ChapterDownloadState {
        val download = downloads.get(chapterUrl) ?: return ChapterDownloadState.NONE
        return when (download.state) {
            Download.STATE_QUEUED -> ChapterDownloadState.QUEUED
            Download.STATE_STOPPED -> ChapterDownloadState.STOPPED
            Download.STATE_DOWNLOADING -> ChapterDownloadState.DOWNLOADING(download.percentDownloaded.toInt())
            Download.STATE_COMPLETED -> ChapterDownloadState.COMPLETED
            Download.STATE_FAILED -> ChapterDownloadState.FAILED
            Download.STATE_REMOVING -> ChapterDownloadState.REMOVING
            Download.STATE_RESTARTING -> ChapterDownloadState.RESTARTING
            else -> ChapterDownloadState.NONE
        }
    }

    /**
     * BOUGHT is the only type that honours isFromCache. RECOMMENDED always returns an empty list
     * here because it is paged through getRecommendedBooks.
     */
    suspend fun getBooksByType(bookType: BookType, isFromCache: Boolean = true): List<BookItemNetwork> {
        return when (bookType) {
            BookType.BOUGHT -> if (isFromCache) getBoughtBooksFromDao().sortedBooks() else getBoughtBooksFromApi().sortedBooks()
            BookType.FAVORITE -> getFavoriteBooks()
            BookType.GIFTED_TO_ME -> getGiftedToMeBooks()
            BookType.GIFTED_BY_ME -> getGiftedByMeBooks()
            BookType.RECOMMENDED -> listOf()
            BookType.DOWNLOADED -> getDownloadedBooks()
        }
    }

    /**
     * Starts from the cached bought books and keeps a book if at least one audio chapter has
     * finished downloading or an epub row exists for it.
     */
    private suspend fun getDownloadedBooks(): List<BookItemNetwork> {
        return runCatching {
            boughtBooksItemPresentationDao
                .get()
                .filter { bookItem ->
                    val chapters = runCatching {
                        // getLocalChapters throws when the book has no stored chapters row. The
                        // inner runCatching turns that into "no chapters", so the book can still
                        // qualify through its epub.
                        getLocalChapters(bookItem.bookId)
                            .filterIsInstance<ChapterPresentation.Chapter>()
                    }.getOrDefault(listOf())
                    val isDownloaded = chapters
                        .any { it.downloadState == ChapterDownloadState.COMPLETED }
                    val isEpubDownloaded = epubBooksDao.get(bookItem.bookId) != null

                    isDownloaded || isEpubDownloaded
                }
        }.getOrDefault(listOf()).sortedBooks()
    }

    /**
     * Each history entry's target is decoded on its own, and entries that fail to parse are
     * dropped instead of failing the whole list.
     */
    suspend fun getListenerBooks(): List<BookItemNetwork> {

        return apiClient
            .getHistory()
            .history
            .map { it.target }
            .mapNotNull(::parseBookToItemPresentation)
    }

    /**
     * Fetches the history, replaces every stored progress row with the fresh set, and then maps
     * that same set for display. Any observer of observeProgressBooks therefore sees the update.
     */
    suspend fun getBooksProgress(): List<BookProgressPresentation> {

        val progressModels = apiClient
            .getHistory()
            .run(toProgressModelMapper::invoke)

        progressBooksDao.deleteAndInsert(progressModels)

        return progressModels
            .map(toProgressPresentationMapper::invoke)
    }

    /**
     * Re-emits the mapped list whenever the progress table changes, including after
     * getBooksProgress replaces it.
     */
    fun observeProgressBooks(): Flow<List<BookProgressPresentation>> = progressBooksDao
        .observe()
        .map { it.map(toProgressPresentationMapper::invoke) }

    private suspend fun getBoughtBooksFromApi(): List<BookItemNetwork> {
        // The cached list is read in any case and returned when the request fails
        return runCatching {
            // The index of each raw item is passed to the mapper so that the item keeps its
            // position in the server response. A missing objects field throws and leads to the
            // fallback below.
            apiClient
                .getBoughtBooks()
                .objects!!
                .mapIndexedNotNull { index, json -> parseBookToItemPresentation(json, index) }
                .also { bookList ->
                    boughtBooksItemPresentationDao.deleteAll()
                    // The table is cleared before the insert, so the cache holds exactly the
                    // latest server list and no books that are no longer returned.
                    boughtBooksItemPresentationDao.put(bookList)
                }
        }.getOrDefault(boughtBooksItemPresentationDao.get())
    }

    /**
     * An empty cache triggers one network load. Either way, only items flagged as purchased are
     * returned.
     */
    suspend fun getBoughtBooksFromDao(): List<BookItemNetwork> {
        return boughtBooksItemPresentationDao.get().ifEmpty { getBoughtBooksFromApi() }
            .filter(BookItemNetwork::isPurchased)
    }

    /**
     * Throws if the response has no objects. Callers must handle the exception, because no
     * fallback applies here.
     */
    suspend fun search(query: String): List<BookItemNetwork> = apiClient
        .search(query = query)
        .objects!!
        .map(bookNetworkToBookItemPresentationMapper::invoke)

    /**
     * Any failure in the local read, whether a missing row, a null or a book dropped by the access
     * check, falls through to a full network load.
     */
    suspend fun getBook(id: Int, type: Constants.TargetType): BookPresentation {
        return runCatching {
            getBookLocal(id, type)
        }.getOrElse {
            getBookFromApi(id, type)
        }
    }

    /**
     * Only Audiobook and Book are accepted, and any other type throws IllegalArgumentException. A
     * response with a null item throws IllegalStateException through checkNotNull.
     */
    suspend fun getBookFromApi(id: Int, type: Constants.TargetType): BookPresentation {
        val requestBook = checkNotNull(
            when (type) {
                Constants.TargetType.Audiobook -> apiClient.getAudioBook(id)
                Constants.TargetType.Book -> apiClient.getTextBook(id)
                else -> throw IllegalArgumentException()
            }.item
        ).let { bookNetwork ->
            bookNetwork to if (bookNetwork.has_text == true && bookNetwork.type == Constants.TargetType.Audiobook) {
                // Extra text content is fetched only for an audiobook that also has text.
                // Otherwise the pair carries null.
                apiClient.getBookContent(id)
            } else {
                null
            }
        }

        val book = requestBook.first
        // Reviews are loaded with their own fallback, so a review failure gives an empty list and
        // does not fail the book load.
        val reviews = getReviews(id, book.type)
        val reviewsModel = reviewToBookReviewLocalModelMapper.map(reviews)
        // The own-review flag is true as soon as any mapped review is marked isOwn.
        val bookModel = bookNetworkToModelMapper.invoke(book, reviewsModel, reviewsModel.any { it.isOwn }, requestBook.second)

        // A book the user neither owns nor can access without a subscription has its cached
        // chapters and details removed. Stale content then cannot be served from cache later.
        if (!bookModel.isPurchased && !bookModel.isAvailable && !prefs.isUnlimitedSubscriptionActive) {
            chaptersDao.deleteByBookId(id)
            booksPresentationDao.delete(id, bookModel.type)
        }

        // Only available books are cached, so unavailable ones are always refetched through
        // getBook.
        if (bookModel.isAvailable) {
            booksPresentationDao.put(bookModel)
        }

        return bookLocalModelToPresentationMapper(bookModel)
    }

    private suspend fun getReviews(
        id: Int,
        type: Constants.TargetType
    ): List<ReviewNetwork> {
        return runCatching {
            apiClient.getReviews(targetId = id, targetType = type.networkValue).objects!!
        }.getOrElse { listOf() }
    }

    suspend fun getBookLocal(id: Int, type: Constants.TargetType): BookPresentation {
        // The !! makes a missing row throw, which getBook relies on to switch to the network.
        val book = booksPresentationDao.get(id, type.getBookContentType())!!

        // In this case the cached data is removed and the method throws, so getBook reloads the
        // book from the API.
        if (!book.isPurchased && book.isAvailable && !prefs.isUnlimitedSubscriptionActive) {
            chaptersDao.deleteByBookId(id)
            booksPresentationDao.delete(id, type.getBookContentType())
            throw IllegalStateException()
        }

        return bookLocalModelToPresentationMapper(book)
    }

    suspend fun getPresentationBooks() = booksPresentationDao.get()

    private suspend fun getFavoriteBooks(): List<BookItemNetwork> = apiClient
        .getFavoriteBooks()
        .objects!!
        .like!!
        .mapNotNull(::parseBookToItemPresentation)
        .sortedBooks()

    /**
     * Order: stored chapters, then the network, which also stores them. If both fail, the result
     * is an empty list and the error is not passed on.
     */
    suspend fun getBookChapters(id: Int): List<ChapterPresentation> {
        return runCatching {
            getBookChaptersLocal(id)
        }.recoverCatching {
            getBookChapterFromApi(id)
        }.getOrElse { listOf() }
    }

    suspend fun getBookChaptersLocal(id: Int): List<ChapterPresentation> {
        val chapters = chaptersDao.getByBookId(id)!!.chapters

        // An empty or null stored list counts as a miss, so recoverCatching goes to the network
        // instead of returning nothing.
        check(!chapters.isNullOrEmpty())

        return chaptersToPresentation(chapters, id)
    }

    suspend fun getBookChapterFromApi(id: Int): List<ChapterPresentation> {
        // Throws when the response has no parts. Under getBookChapters this ends as an empty list.
        val chapters = apiClient.getBookWithChapters(id = id).parts!!
        val localChapters = LocalChapters(id, chapters)

        // The chapters are saved before they are returned, so the next getBookChaptersLocal call
        // finds them.
        chaptersDao.put(localChapters)

        return chaptersToPresentation(chapters, id)
    }

    /**
     * Unlike getBookChaptersLocal, an empty stored list is returned as is. Only a missing row
     * throws.
     */
    suspend fun getLocalChapters(bookId: Int): List<ChapterPresentation> {
        return chaptersDao.getByBookId(bookId)!!.chapters.run {
            chaptersToPresentation(this, bookId)
        }
    }


    /**
     * isNowFavorite is the state before the toggle: true sends dislike and false sends like. The
     * cached book gets isLiked set to the opposite of that flag.
     */
    suspend fun favoriteBook(id: Int, isNowFavorite: Boolean, type: Constants.TargetType) {
        // The local cache updates sit inside runCatching, so a database failure does not stop the
        // server call.
        runCatching {

            booksPresentationDao
                .get(id, type.getBookContentType())
                ?.run { copy(isLiked = !isNowFavorite) }
                ?.also { booksPresentationDao.put(it) }

            boughtBooksItemPresentationDao
                .get(id)
                ?.also { boughtBooksItemPresentationDao.put(it) }
        }

        val targetType = type.networkValue

        when {
            isNowFavorite -> apiClient.dislike(id, targetType)
            else -> apiClient.like(id, targetType)
        }

        // This runs only if the like or dislike request did not throw, so listeners hear about the
        // change only after the server accepted it.
        changes.onBookAddedToFavorite(id, !isNowFavorite, type)
    }

    /**
     * Received gifts, with targets that fail to parse silently dropped.
     */
    private suspend fun getGiftedToMeBooks() = apiClient
        .getGifts()
        .received
        .map(Gift::target)
        .mapNotNull(::parseBookToItemPresentation)

    /**
     * Sent gifts, parsed the same way as received ones.
     */
    private suspend fun getGiftedByMeBooks() = apiClient
        .getGifts()
        .sended
        .map(Gift::target)
        .mapNotNull(::parseBookToItemPresentation)

    suspend fun getStoreFront(): List<StoreFrontItemPresentation> {
        return apiClient
            .getStoreFront()
            .let(storeFrontConverter::invoke)
    }

    /**
     * Throws if objects is missing. The caller pages through results with limit and offset.
     */
    suspend fun getRecommendedBooks(limit: Int, offset: Int) = apiClient
        .getRecommendedBooks(limit, offset)
        .objects!!
        .map(bookNetworkToBookItemPresentationMapper::invoke)

    suspend fun getSameBooks(bookId: Int, offset: Int, type: Constants.TargetType) = apiClient
        .getSameBooks(bookId, type.networkValue, offset = offset)
        .objects!!
        .map(bookNetworkToBookItemPresentationMapper::invoke)

    suspend fun getBestsellers(offset: Int) = apiClient
        .getBestsellers(offset = offset)
        .objects!!
        .map(bookNetworkToBookItemPresentationMapper::invoke)

    /**
     * Returns the server's count as is, without reading the cache.
     */
    suspend fun getBoughtBooksCount() = apiClient.getBoughtBooksCount().objects_count

    /**
     * The comparator comes from the filter stored in prefs, so every list passed through here
     * follows the user's current sort choice.
     */
    private fun List<BookItemNetwork>.sortedBooks(): List<BookItemNetwork> {
        return when (prefs.myBooksFilter) {
            BooksFilter.DATE -> sortedWith(PurchasedMsDescendingComparator())
            BooksFilter.AUTHOR -> sortedWith(AuthorFirstLetterComparator())
            BooksFilter.READER -> sortedWith(ActorsFirstLetterComparator())
            BooksFilter.NAME -> sortedWith(TitleFirstLetterComparator())
        }
    }

    /**
     * Both the item and its objects list must be present, or this throws.
     */
    suspend fun getAuthorBooks(authorId: Int, offset: Int) = apiClient
        .getAuthorBooks(authorId, offset = offset)
        .item!!
        .objects!!
        .map(bookNetworkToBookItemPresentationMapper::invoke)

    /**
     * Returns the response title together with the mapped books.
     */
    suspend fun getBooksByRequest(
        request: String,
        offset: Int,
        filters: List<Filter>,
        query: String
    ): Pair<String?, List<BookItemNetwork>> {
        // The JSON array holds one object with the query when the query is not blank, and is empty
        // otherwise.
        val filter = sequence {
            if (query.isNotBlank()) {
                JSONObject().let {
                    it.put("query", query)
                    yield(it)
                }
            }
        }.fold(JSONArray(), { acc, jsonObject -> acc.put(jsonObject); acc }).takeUnless { filters.isEmpty() && query.isBlank() }

        // filter is null only when both filters and query are empty. If filters are present but
        // the query is blank, an empty array is sent.
        return apiClient.getBooksByRequest(request, offset = offset, filters = filter)
            .run { title to objects.map(bookNetworkToBookItemPresentationMapper::invoke) }
    }

    /**
     * Searches the chapters of every stored book, part by part, and returns the title of the first
     * chapter whose URL matches, or null if none matches.
     */
    suspend fun getChapterTitleForUrl(url: String): String? = chaptersDao
        .getAll()
        .asSequence()
        .map { it.chapters.orEmpty() }
        .flatten()
        .map { it.chapters }
        .flatten()
        .find { it.url == url }
        ?.title

    /**
     * Pairs a book id and content type with an overall download state for the bought-books
     * download stream.
     */
    data class DownloadStateWithBook(
        val id: Int,
        val type: Constants.TargetType,
        val state: DownloadState
    )

    /**
     * Returns null when the JSON does not decode or the mapper throws, so mapNotNull callers skip
     * bad items.
     */
    private fun parseBookToItemPresentation(string: JsonElement): BookItemNetwork? {
        return runCatching {
            gson.fromJson(string, BookNetwork::class.java)
                .let(bookNetworkToBookItemPresentationMapper::invoke)
        }.getOrNull()
    }

    /**
     * The same as the overload above, but it passes the list position to the mapper.
     */
    private fun parseBookToItemPresentation(string: JsonElement, index: Int): BookItemNetwork? {
        return runCatching {
            gson.fromJson(string, BookNetwork::class.java)
                .let { bookNetworkToBookItemPresentationMapper.invoke(it, index) }
        }.getOrNull()
    }

    suspend fun getPopularSearches(): List<String> = apiClient.getPopularQueries().queries.map { it.query }

    /**
     * onStart pushes the current download map first, so collectors get a value before any download
     * changes. The last distinctUntilChanged drops repeated identical lists.
     */
    @Suppress("DEPRECATION")
    fun observeBoughtBooksDownloadStates(): Flow<List<DownloadStateWithBook>> = downloadTracker
        .downloadsFlow
        .onStart { emit(downloadTracker.loadDownloads()) }
        .distinctUntilChangedBy(downloadStatesSelector)
        .map(downloadStatesMapped(this@BooksRepository).asSuspending())
        .distinctUntilChanged()

    /**
     * Emits Pending at once, while chapter URLs are still being resolved, and that step may hit
     * the network.
     */
    suspend fun getDownloadsForBook(bookId: Int): Flow<DownloadState> = flow {

        emit(DownloadState.Pending)

        val bookChapters = getBookChapters(bookId)
            .filterIsInstance<ChapterPresentation.Chapter>()
            .map(ChapterPresentation.Chapter::url)

        // The outer onStart runs before the inner one, so the order is Pending, then
        // downloadsInitial(), then the mapped current map, then live updates.
        emitAll(
            downloadTracker
                .downloadsFlow
                .onStart { emit(downloadTracker.loadDownloads()) }
                .distinctUntilChangedBy(downloadsSelector())
                .map(downloadsMapped(bookChapters, this@BooksRepository).asSuspending())
                .onStart { emit(downloadsInitial()) }
                .distinctUntilChanged()
        )
    }

    /**
     * Every audio chapter of the book is handed to the tracker in one call. If the chapters cannot
     * be loaded, an empty list is passed.
     */
    suspend fun downloadBook(id: Int) = getBookChapters(id)
        .filterIsInstance<ChapterPresentation.Chapter>()
        .run(downloadTracker::download)

    /**
     * Removes each chapter's download by URL. Any failure is swallowed, and chapters already
     * removed stay removed.
     */
    suspend fun deleteDownloaded(id: Int) {
        runCatching {
            getBookChapters(id)
                .filterIsInstance<ChapterPresentation.Chapter>()
                .forEach { downloadTracker.delete(it.url) }
        }
    }

    /**
     * Overall download progress for one book, which can be sent through a Parcel. Singleton states
     * always report 0 percent.
     */
    sealed class DownloadState(open val commonPercent: Int) : Parcelable {
        object NONE : DownloadState(0) {
            override fun describeContents(): Int = 0

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                // A fixed placeholder int is written so that createFromParcel has exactly one int
                // to read back.
                parcel.writeInt(1)
            }

            @JvmField
            val CREATOR = object : Parcelable.Creator<NONE> {
                // Reads back the placeholder int so the parcel position stays in step, and returns
                // the singleton.
                override fun createFromParcel(parcel: Parcel) = NONE.also { parcel.readInt() }
                override fun newArray(size: Int): Array<NONE?> = arrayOfNulls(size)
            }
        }

        object Empty : DownloadState(0) {
            override fun describeContents(): Int = 0

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(1)
            }

            @JvmField
            val CREATOR = object : Parcelable.Creator<Empty> {
                override fun createFromParcel(parcel: Parcel) = Empty.also { parcel.readInt() }
                override fun newArray(size: Int): Array<Empty?> = arrayOfNulls(size)
            }
        }

        object Pending : DownloadState(0) {
            override fun describeContents(): Int = 0

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(1)
            }

            @JvmField
            val CREATOR = object : Parcelable.Creator<Pending> {
                override fun createFromParcel(parcel: Parcel) = Pending.also { parcel.readInt() }
                override fun newArray(size: Int): Array<Pending?> = arrayOfNulls(size)
            }
        }

        data class Downloading(override val commonPercent: Int) : DownloadState(commonPercent) {
            override fun describeContents(): Int = 0

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(commonPercent)
            }

            companion object {
                @JvmField
                val CREATOR = object : Parcelable.Creator<Downloading> {
                    // The single written int is the percent and is used to rebuild the instance.
                    override fun createFromParcel(parcel: Parcel) = parcel.readInt().let(::Downloading)
                    override fun newArray(size: Int): Array<Downloading?> = arrayOfNulls(size)
                }
            }
        }

        data class Downloaded(override val commonPercent: Int) : DownloadState(commonPercent) {
            override fun describeContents(): Int = 0

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(commonPercent)
            }

            companion object {
                @JvmField
                val CREATOR = object : Parcelable.Creator<Downloaded> {
                    override fun createFromParcel(parcel: Parcel) = parcel.readInt().let(::Downloaded)
                    override fun newArray(size: Int): Array<Downloaded?> = arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Sends each stored unsent player event again with its saved position, stamped with the
     * current time in seconds.
     */
    suspend fun checkUnsentStats() {
        val books = prefs.booksWithNoSentStat

        if (books.isEmpty()) return

        // Each book is tried on its own, so one failed request leaves that entry for the next call
        // without blocking the others.
        books.forEach { book ->
            runCatching {
                val position = book.positionSecs
                val time = System.currentTimeMillis().getSecondsFromMilliseconds()
                val chapterId = book.chapterId
                val partId = book.partId
                val bookId = book.bookId

                when (book.event) {
                    Event.STOP -> apiClient.sendPlayerStop(bookId, chapter = chapterId, part = partId, time = position, timestamp = time)
                    Event.PLAY -> apiClient.sendPlayerPlay(bookId, chapter = chapterId, part = partId, time = position, timestamp = time)
                    Event.PAUSE -> apiClient.sendPlayerPause(bookId, chapter = chapterId, part = partId, time = position, timestamp = time)
                }
            }.onSuccess {
                // The list is read from prefs again before filtering, so removals made earlier in
                // this loop are kept. Every entry equal to this book is removed.
                prefs.booksWithNoSentStat = prefs.booksWithNoSentStat.filter { it != book }
            }
        }
    }
}
