package ru.elretix.droid.dashboard.showcase.list

import org.koin.dsl.module
import ru.elretix.droid.dashboard.group.filters.GroupFilterContainer
import ru.elretix.droid.shared.entity.BookListType
import ru.elretix.droid.shared.repos.CatalogRepository

val bookListModule = module {
	scope<BooksListFragment> {
		// Registered on the module itself, so it is bound to the root scope
		this@module.factory { (type: BookListType) ->
			val filters = GroupFilterContainer()
			val catalogRepository: CatalogRepository = get()
			// Resolution needs a BookListType parameter; the paginator is tied to it.
			BooksListFeature(
					paginator = booksListPaginator(type, get(), catalogRepository),
					errorHandler = get(),
					booksRepository = get(),
					groupFilterContainer = filters)
		}
	}
}
