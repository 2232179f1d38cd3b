/*
 * Holds the application-wide tag string used for log output.
 */
package com.jalbetro.app;

public class AppInfo {
    public static final String LOG_TAG = "BooksAloud";
}
