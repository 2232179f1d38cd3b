/*
 * Pairs two Android resource ids, one for a title and one for an icon.
 */
package ru.elretix.droid.shared.entity

data class OnboardingItem(val titleResId: Int,
                          val iconResId: Int)
