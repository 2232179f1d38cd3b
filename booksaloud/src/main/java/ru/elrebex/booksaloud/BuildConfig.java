package ru.elrebex.booksaloud;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
