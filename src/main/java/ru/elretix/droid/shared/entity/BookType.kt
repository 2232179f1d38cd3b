/*
 * Enumerates the groups a book can be listed under, such as bought or gifted.
 */
package ru.elretix.droid.shared.entity

enum class BookType {
    BOUGHT, DOWNLOADED, FAVORITE, RECOMMENDED, GIFTED_TO_ME, GIFTED_BY_ME
}
