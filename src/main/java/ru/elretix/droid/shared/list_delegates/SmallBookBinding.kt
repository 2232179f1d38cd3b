/*
 * Turns an inflated small book item view into its generated ItemSmallBookBinding through that
 * class's bind method.
 */
package ru.elretix.droid.shared.list_delegates

import android.view.View
import ru.elretix.droid.shared.databinding.ItemSmallBookBinding

internal object SmallBookBinding : (View) -> ItemSmallBookBinding {

    override fun invoke(view: View): ItemSmallBookBinding {
        return ItemSmallBookBinding.bind(view)
    }

}
