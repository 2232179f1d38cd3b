/*
 * Private content check: two items count as unchanged when old equals new.
 */
package ru.elretix.droid.shared.list_delegates

private object ChapterTitleSameContent : (Any, Any) -> Boolean {
    override fun invoke(old: Any, new: Any): Boolean {
        return old == new
    }
}
