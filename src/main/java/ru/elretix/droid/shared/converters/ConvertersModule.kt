/*
 * Registers thirteen mapper and converter classes with Koin, with each constructor argument
 * resolved by type through get().
 */
package ru.elretix.droid.shared.converters

import org.koin.dsl.module

val convertersModule = module {
    // Factory builds a new instance on every injection, so no mapper instance is shared; an
    // unresolvable get() fails only when that mapper is requested.
    factory { BookNetworkToBookItemPresentationMapper(get()) }
    factory { ToStatisticPresentationMapper(get()) }
    factory { BookReviewLocalModelToReviewPresentationMapper() }
    factory { ToProgressPresentationMapper() }
    factory { ToProgressModelMapper(get()) }
    factory { BookLocalModelToPresentationMapper(get(), get(), get()) }
    factory { BookNetworkToModelMapper(get(), get()) }
    factory { NewsToNewsPresentationMapper(get(), get()) }
    factory { BenefitsConverter(get()) }
    factory { ReviewToBookReviewLocalModelMapper(get()) }
    factory { ReviewToFullReviewPresentationMapper(get(), get()) }
    factory { ReviewToReviewPresentationMapper(get()) }
    factory { StoreFrontToPresentationMapper(get(), get(), get()) }
}
