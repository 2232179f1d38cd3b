package ru.elretix.droid.dashboard.my_books

import org.koin.dsl.module

val myBooksTabModule = module {
  scope<MyBooksTabFragment> {
    // The feature factory is registered on the module itself (root scope qualifier)
    this@module.factory {
      // A factory builds a new feature on every resolution, so instances are never shared.
      MyBooksFeature(
          booksRepository = get(),
          changes = get(),
          errorHandler = get(),
          recommendedBooksPaginator = recommendedBooksPagination(booksRepository = get(), changes = get()),
          prefs = get()
      )
    }
  }
}
