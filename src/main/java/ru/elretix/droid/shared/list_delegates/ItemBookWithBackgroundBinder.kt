/*
 * Wraps an inflated background row view in ItemBookWithBackgroundBinding, giving
 * BookWithBackgroundViewBinder typed access to bookLayout.
 */
package ru.elretix.droid.shared.list_delegates

import android.view.View
import ru.elretix.droid.shared.databinding.ItemBookWithBackgroundBinding

internal object ItemBookWithBackgroundBinder : (View) -> ItemBookWithBackgroundBinding {
    override fun invoke(p1: View): ItemBookWithBackgroundBinding {
        return ItemBookWithBackgroundBinding.bind(p1)
    }
}
