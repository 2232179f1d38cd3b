/*
 * Private content check: two items match whenever old equals new by equals().
 */
package ru.elretix.droid.shared.list_delegates

private object ChapterTitleSameContentSecond : (Any, Any) -> Boolean {
    override fun invoke(old: Any, new: Any): Boolean {
        return old == new
    }
}
