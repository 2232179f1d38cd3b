/*
 * Each delegate keeps the latest binding and, on every read, checks its root against the
 * fragment's current view.
 */
package ru.elretix.droid.shared.utils.delegates

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Binds the fragment's current view with [bind] on first access; a new view (after the view is
 * recreated) is bound again.
 */
fun <T : ViewBinding> Fragment.viewBinding(bind: (View) -> T): ReadOnlyProperty<Fragment, T> =
    object : ReadOnlyProperty<Fragment, T> {
        private var binding: T? = null

        override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
            // Reading before the view exists, or after it is destroyed, throws here.
            val view = thisRef.requireView()
            // This is an identity check: a binding made for an older view is replaced.
            return binding?.takeIf { it.root === view } ?: bind(view).also { binding = it }
        }
    }
