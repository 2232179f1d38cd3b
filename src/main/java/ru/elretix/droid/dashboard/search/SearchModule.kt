package ru.elretix.droid.dashboard.search

import org.koin.dsl.module

/**
 * Resolving SearchFeature needs initQuery passed as a parameter.
 */
val searchModule = module {
	scope<SearchFragment> {
		// Registered on the module itself, so it is bound to the root scope
		this@module.factory { (initQuery: String) ->
			SearchFeature(initQuery, get(), get(), get(), get())
		}
	}
}
