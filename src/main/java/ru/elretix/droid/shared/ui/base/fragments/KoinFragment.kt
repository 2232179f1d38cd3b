/*
 * Koin-scoped base fragment whose scope comes from fragmentScope, so dependencies resolved through
 * it share this fragment's lifecycle.
 */
package ru.elretix.droid.shared.ui.base.fragments

import androidx.annotation.LayoutRes
import org.koin.android.scope.AndroidScopeComponent
import org.koin.androidx.scope.fragmentScope
import org.koin.core.scope.Scope

/**
 * Базовый фрагмент, обвернутый в Koin [AndroidScopeComponent]
 */
abstract class KoinFragment(@LayoutRes layoutRes: Int) : BaseFragment(layoutRes), AndroidScopeComponent {

    override val scope: Scope by fragmentScope()
}
