/*
 * A function object for chapter title rows: each call hands the holder binder the same
 * ChapterTitleBindView object, and the part argument goes unused, so nothing here depends on which
 * part is bound.
 */
package ru.elretix.droid.shared.list_delegates

import com.rerekt.rekukler.HolderBinder
import ru.elretix.droid.shared.databinding.ItemChapterTitleBinding
import ru.elretix.droid.shared.entity.ChapterPresentation

/**
 * Delegates all view binding to ChapterTitleBindView through the holder binder.
 */
internal object ChapterTitleBinder : (HolderBinder<ChapterPresentation.Part, ItemChapterTitleBinding>, ChapterPresentation.Part) -> Unit {
    override fun invoke(binder: HolderBinder<ChapterPresentation.Part, ItemChapterTitleBinding>, part: ChapterPresentation.Part) {
        binder.bindView(ChapterTitleBindView)
    }

}
