/*
 * Koin module that builds a new EditProfileFeature per request.
 */
package ru.elretix.droid.dashboard.profile.edit_profile

import org.koin.dsl.module

val editProfileModule = module {
    factory { EditProfileFeature(get(), get(), get()) }
    scope<EditProfileFragment> {
    }
}
