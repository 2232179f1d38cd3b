/*
 * Koin bindings that give MoreBottomFragment its scope and build MoreFeature instances from
 * runtime parameters.
 */
package ru.elretix.droid.dashboard.bookcard.more

import org.koin.dsl.module
import ru.elretix.droid.shared.Constants

val moreModule = module {
  scope<MoreBottomFragment> {}

  // The three parameters are matched by position, so callers must pass id, type and the flag in
  // this order.
  factory { (id: Int, type: Constants.TargetType, canObserveDownloading: Boolean) ->
    MoreFeature(
      id = id,
      type = type,
      canObserveDownloading = canObserveDownloading,
      booksRepository = get(),
      errorHandler = get()
    )
  }
}
