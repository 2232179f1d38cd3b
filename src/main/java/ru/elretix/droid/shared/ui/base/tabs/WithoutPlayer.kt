/*
 * Marker interface with no members; any type can implement it without extra code.
 */
package ru.elretix.droid.shared.ui.base.tabs

interface WithoutPlayer
