/*
 * Wraps BookPart's chapters property as a property reference object; get casts any receiver to
 * BookPart, so other receiver types throw.
 */
package ru.elretix.droid.shared.repos

import kotlin.jvm.internal.PropertyReference1Impl

import ru.elretix.droid.shared.entity.BookPart

private object BookPartChapters : PropertyReference1Impl(BookPart::class.java, "chapters", "getChapters()Ljava/util/List;", 0) {
    override fun get(receiver: Any?): Any = (receiver as BookPart).chapters
}
