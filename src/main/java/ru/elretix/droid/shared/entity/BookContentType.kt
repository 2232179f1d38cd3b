/*
 * Marks whether a book's content is audio or text.
 */
package ru.elretix.droid.shared.entity

enum class BookContentType {
    AUDIO, TEXT
}
