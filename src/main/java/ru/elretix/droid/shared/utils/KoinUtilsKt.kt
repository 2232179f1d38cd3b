/*
 * Koin helpers for registering ViewModelFeature types as factories and for resolving view models
 * lazily. Resolution goes either through the owner's own store or through the store shared with
 * the host activity.
 */
package ru.elretix.droid.shared.utils

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.definition.Definition
import org.koin.core.instance.InstanceFactory
import org.koin.core.module.Module
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import ru.elretix.droid.shared.ui.base.elm.ViewModelFeature

// Registers the feature as a factory in the root scope
inline fun <reified T : ViewModelFeature<*, *, *, *>> Module.feature(
    qualifier: Qualifier? = null,
    noinline definition: Definition<T>
): Pair<Module, InstanceFactory<T>> {
    // Returns Koin's module and factory pair, and every request for the type builds a new feature
    // instance.
    return factory(qualifier, definition)
}

/**
 * The view model is resolved on the first read of the lazy value rather than at declaration, then
 * reused. By default that first resolution is guarded by a lock.
 */
inline fun <reified T : ViewModel> ViewModelStoreOwner.feature(
    qualifier: Qualifier? = null,
    mode: LazyThreadSafetyMode = LazyThreadSafetyMode.SYNCHRONIZED,
    noinline parameters: ParametersDefinition? = null
) = lazy(mode) { getViewModel(qualifier, T::class, parameters) }

/**
 * This lazy is unsynchronized, so the first read must come from one thread. getSharedViewModel
 * resolves against the fragment's activity, so fragments of one activity receive the same
 * instance.
 */
inline fun <reified T : ViewModel> Fragment.sharedFeature(
    qualifier: Qualifier? = null,
    noinline parameters: ParametersDefinition? = null
) = lazy(LazyThreadSafetyMode.NONE) { getSharedViewModel(qualifier, T::class, parameters) }
