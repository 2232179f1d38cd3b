/*
 * Keeps only the Chapter entries of a list, in their original order, and drops every other kind.
 */
package ru.elretix.droid.shared.entity

fun List<ChapterPresentation>.chaptersOnly(): List<ChapterPresentation.Chapter> {
    return mapNotNull { it as? ChapterPresentation.Chapter }
}
