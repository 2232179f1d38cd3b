package ru.elretix.droid.shared.ui.base.fragments

import org.koin.android.scope.AndroidScopeComponent
import org.koin.androidx.scope.fragmentScope
import org.koin.core.scope.Scope

/**
 * Базовый bottom sheet фрагмент, обвернутый в Koin [AndroidScopeComponent]
 */
abstract class KoinBottomFragment : BaseBottomFragment(), AndroidScopeComponent {

    /**
     * The Koin scope is created on first access and tied to this fragment's lifecycle.
     */
    override val scope: Scope by fragmentScope()
}
