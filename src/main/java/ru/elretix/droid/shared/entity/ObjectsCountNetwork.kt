/*
 * Holds a single integer count named objects_count.
 */
package ru.elretix.droid.shared.entity

data class ObjectsCountNetwork(val objects_count: Int)
