/*
 * Steps a FontSize one level up or down, stopping at LEVEL1 and LEVEL6 instead of wrapping around.
 * The when blocks have no else, so any new FontSize constant needs a branch in each.
 */
@file:JvmName("ReaderPropertiesKt")

package ru.elretix.droid.shared.entity

fun FontSize.getNext(): FontSize {
        return when (this) {
                FontSize.LEVEL1 -> FontSize.LEVEL2
                FontSize.LEVEL2 -> FontSize.LEVEL3
                FontSize.LEVEL3 -> FontSize.LEVEL4
                FontSize.LEVEL4 -> FontSize.LEVEL5
                FontSize.LEVEL5 -> FontSize.LEVEL6
                // LEVEL6 is the top, so it maps to itself.
                FontSize.LEVEL6 -> FontSize.LEVEL6
        }
}

fun FontSize.getPrevious(): FontSize {
        return when (this) {
                // LEVEL1 is the floor and maps to itself.
                FontSize.LEVEL1 -> FontSize.LEVEL1
                FontSize.LEVEL2 -> FontSize.LEVEL1
                FontSize.LEVEL3 -> FontSize.LEVEL2
                FontSize.LEVEL4 -> FontSize.LEVEL3
                FontSize.LEVEL5 -> FontSize.LEVEL4
                FontSize.LEVEL6 -> FontSize.LEVEL5
        }
}
