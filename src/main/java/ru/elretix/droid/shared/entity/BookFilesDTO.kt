/*
 * Maps string keys to BookFile entries in a single content map.
 */
package ru.elretix.droid.shared.entity

data class BookFilesDTO(
    val content: Map<String, BookFile>
)
