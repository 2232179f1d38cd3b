/*
 * Wraps LocalChapters' chapters property as a property reference object; get casts any receiver to
 * LocalChapters, so other types throw.
 */
package ru.elretix.droid.shared.repos

import kotlin.jvm.internal.PropertyReference1Impl

import ru.elretix.droid.shared.entity.LocalChapters

private object LocalChaptersChapters : PropertyReference1Impl(LocalChapters::class.java, "chapters", "getChapters()Ljava/util/List;", 0) {
    override fun get(receiver: Any?): Any = (receiver as LocalChapters).chapters
}
