/*
 * Gives Koin a FollowsFragment scope and a factory that builds a fresh FollowsFeature from
 * ErrorHandler, Changes and FollowsRepository on each request.
 */
package ru.elretix.droid.dashboard.follows

import org.koin.dsl.module
import ru.elretix.droid.shared.repos.FollowsRepository
import ru.elretix.droid.shared.ui.base.elm.ErrorHandler
import ru.elretix.droid.shared.utils.Changes

val followsModule = module {
    scope<FollowsFragment> { }
    factory { FollowsFeature(get<ErrorHandler>(), get<Changes>(), get<FollowsRepository>()) }
}
