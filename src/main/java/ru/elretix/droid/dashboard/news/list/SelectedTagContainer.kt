/*
 * Mutable holder of the selected tag id, null until one is set.
 */
package ru.elretix.droid.dashboard.news.list

class SelectedTagContainer(
    var tagId: Int? = null
)
