/*
 * Wraps an inflated book row view in ItemBookBinding through the generated bind call.
 */
package ru.elretix.droid.shared.list_delegates

import android.view.View
import ru.elretix.droid.shared.databinding.ItemBookBinding

private object ItemBookBinder : (View) -> ItemBookBinding {
    override fun invoke(p1: View): ItemBookBinding {
        return ItemBookBinding.bind(p1)
    }
}
