/*
 * Returns true only for ChapterPresentation.Part values, separating part headers from chapters in
 * a mixed list.
 */
package ru.elretix.droid.shared.list_delegates

import ru.elretix.droid.shared.entity.ChapterPresentation

object ChapterTitleIsPart : (Any) -> Boolean {
    override fun invoke(value: Any): Boolean {
        return value is ChapterPresentation.Part
    }
}
