/*
 * Declares two permission names as string constants: a message permission under the app's package
 * and the platform status bar permission.
 */
package ru.elrebex.booksaloud;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="ru.elrebex.booksaloud.permission.C2D_MESSAGE";
        public static final String STATUS_BAR_SERVICE="android.permission.STATUS_BAR_SERVICE";
    }
}
