/*
 * Wraps an inflated book row view in its generated ItemBookBinding for the list delegates.
 */
package ru.elretix.droid.shared.list_delegates

import android.view.View

import ru.elretix.droid.shared.databinding.ItemBookBinding

internal object BookWithDownloadStateBind : (View) -> ItemBookBinding {
    override fun invoke(view: View): ItemBookBinding = ItemBookBinding.bind(view)
}
