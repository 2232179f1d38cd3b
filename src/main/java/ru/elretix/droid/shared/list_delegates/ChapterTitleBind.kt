/*
 * Wraps an inflated chapter-title view in its ItemChapterTitleBinding; being private, it can be
 * referenced only within this file.
 */
package ru.elretix.droid.shared.list_delegates

import android.view.View

import ru.elretix.droid.shared.databinding.ItemChapterTitleBinding

private object ChapterTitleBind : (View) -> ItemChapterTitleBinding {
    override fun invoke(view: View): ItemChapterTitleBinding {
        return ItemChapterTitleBinding.bind(view)
    }
}
