/*
 * Turns a View click into a call of onClick with the chapter given at construction, ignoring which
 * view was tapped.
 */
package ru.elretix.droid.shared.list_delegates

import android.view.View

import ru.elretix.droid.shared.entity.ChapterPresentation

internal class ChapterClickListener(
    private val onClick: (ChapterPresentation.Chapter) -> Unit,
    private val chapter: ChapterPresentation.Chapter
) : (View) -> Unit {
    override fun invoke(view: View) {
        onClick(chapter)
    }
}
