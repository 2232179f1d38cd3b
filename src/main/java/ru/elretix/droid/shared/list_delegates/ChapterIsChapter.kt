/*
 * Returns true only for ChapterPresentation.Chapter values, so items of a mixed list can be routed
 * by type.
 */
package ru.elretix.droid.shared.list_delegates

import ru.elretix.droid.shared.entity.ChapterPresentation

object ChapterIsChapter : (Any) -> Boolean {
    override fun invoke(value: Any): Boolean {
        return value is ChapterPresentation.Chapter
    }
}
