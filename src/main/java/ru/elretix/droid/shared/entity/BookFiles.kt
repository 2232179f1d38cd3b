/*
 * Wraps a BookFilesDTO under the files field.
 */
package ru.elretix.droid.shared.entity

data class BookFiles(
    val files: BookFilesDTO
)
