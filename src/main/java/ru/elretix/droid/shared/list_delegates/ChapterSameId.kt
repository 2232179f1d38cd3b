/*
 * Identifies a chapter by id and partId together, so equal ids in different parts count as
 * different items.
 */
package ru.elretix.droid.shared.list_delegates

import ru.elretix.droid.shared.entity.ChapterPresentation

internal object ChapterSameId : (ChapterPresentation.Chapter, ChapterPresentation.Chapter) -> Boolean {
    override fun invoke(old: ChapterPresentation.Chapter, new: ChapterPresentation.Chapter): Boolean {
        return old.id == new.id && old.partId == new.partId
    }
}
