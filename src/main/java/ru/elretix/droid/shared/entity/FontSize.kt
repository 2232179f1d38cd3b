/*
 * Six size levels, each value a level name wrapped in single quotes.
 */
package ru.elretix.droid.shared.entity

enum class FontSize(val value: String) {
    LEVEL1("'level1'"),
    LEVEL2("'level2'"),
    LEVEL3("'level3'"),
    LEVEL4("'level4'"),
    LEVEL5("'level5'"),
    LEVEL6("'level6'")
}
