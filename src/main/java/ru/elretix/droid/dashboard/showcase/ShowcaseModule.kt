/*
 * Declares a Koin module that builds a new ShowcaseFeature from five injected dependencies on each
 * request, and also registers the book list definitions.
 */
package ru.elretix.droid.dashboard.showcase

import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import ru.elretix.droid.dashboard.showcase.list.bookListModule
import ru.elretix.droid.shared.repos.AuthRepository
import ru.elretix.droid.shared.repos.BooksRepository
import ru.elretix.droid.shared.system.storage.Prefs
import ru.elretix.droid.shared.ui.base.elm.ErrorHandler
import ru.elretix.droid.shared.utils.Changes

val showcaseTabModule = module {
	scope<ShowcaseTabFragment> {
		// Registered on the module itself, so it is bound to the root scope
		this@module.factory {
			val errorHandler: ErrorHandler = get()
			val changes: Changes = get()
			val authRepository: AuthRepository = get()
			val booksRepository: BooksRepository = get()
			val prefs: Prefs = get()
			ShowcaseFeature(booksRepository, errorHandler, authRepository, changes, prefs)
		}

		// Runs while this module's definitions are built, so the book list definitions get loaded
		// at that point.
		loadKoinModules(bookListModule)
	}
}
