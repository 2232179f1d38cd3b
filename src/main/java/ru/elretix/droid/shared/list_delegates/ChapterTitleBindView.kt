/*
 * Fills a part header row by copying the part's title into tvTitle; no click handling or download
 * state is bound for headers.
 */
package ru.elretix.droid.shared.list_delegates

import ru.elretix.droid.shared.databinding.ItemChapterTitleBinding
import ru.elretix.droid.shared.entity.ChapterPresentation

internal object ChapterTitleBindView : (ItemChapterTitleBinding, ChapterPresentation.Part) -> Unit {
    override fun invoke(binding: ItemChapterTitleBinding, value: ChapterPresentation.Part) {
        with(binding) {
            tvTitle.text = value.title
        }
    }
}
