/*
 * Wraps an inflated chapter row view in its generated ItemChapterBinding.
 */
package ru.elretix.droid.shared.list_delegates

import android.view.View

import ru.elretix.droid.shared.databinding.ItemChapterBinding

internal object ChapterBind : (View) -> ItemChapterBinding {
    override fun invoke(view: View): ItemChapterBinding {
        return ItemChapterBinding.bind(view)
    }
}
