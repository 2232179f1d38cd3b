/*
 * Base class for tab screens that only passes its layout resource to KoinFragment.
 */
package ru.elretix.droid.shared.ui.base.tabs

import androidx.annotation.LayoutRes

import ru.elretix.droid.shared.ui.base.fragments.KoinFragment

abstract class TabFragment(@LayoutRes layout: Int) : KoinFragment(layout)
