/*
 * Four int codes, 0 through 3, for a book's availability, download and unpacking stages.
 */
package ru.elrebex.booksaloud.models;

public class BookState {

    public final static int AVAILABLE = 0;
    public final static int DOWNLOADING = 1;
    public final static int DOWNLOADED = 2;
    public final static int UNPACKED = 3;
}
