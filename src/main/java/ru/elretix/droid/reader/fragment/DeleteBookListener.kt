/*
 * Declares a single callback that is fired when a book is deleted.
 */
package ru.elretix.droid.reader.fragment

interface DeleteBookListener {
    fun onDeleteBook()
}
