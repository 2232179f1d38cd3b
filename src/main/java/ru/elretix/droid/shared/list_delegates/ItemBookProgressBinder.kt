/*
 * Wraps an inflated progress row view in ItemBookProgressBinding, so binders can reach its child
 * views.
 */
package ru.elretix.droid.shared.list_delegates

import android.view.View
import ru.elretix.droid.shared.databinding.ItemBookProgressBinding

internal object ItemBookProgressBinder : (View) -> ItemBookProgressBinding {
    override fun invoke(p1: View): ItemBookProgressBinding {
        return ItemBookProgressBinding.bind(p1)
    }
}
