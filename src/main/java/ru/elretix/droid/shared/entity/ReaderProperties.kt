/*
 * Reader display settings; defaults are dark mode off, scroll off, Times, LEVEL6.
 */
package ru.elretix.droid.shared.entity

data class ReaderProperties(
        val darkmode: DarkMode = DarkMode.OFF,
        val scroll: Boolean = false,
        val font: Font = Font.Times,
        val fontSize: FontSize = FontSize.LEVEL6
)
