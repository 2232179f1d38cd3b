/*
 * Font families, where each value wraps the name in single quotes and title is the shown name.
 */
package ru.elretix.droid.shared.entity

enum class Font(val value: String, val title: String) {
    Georgia("'Georgia'", "Georgia"),
    Helvetica("'Helvetica'", "Helvetica"),
    TrebuchetMS("'Trebuchet MS'", "Trebuchet"),
    Cochin("'Cochin'", "Cochin"),
    Times("'Times'", "Times"),
    Verdana("'Verdana'", "Verdana")
}
