/*
 * Property delegate that computes a value from the owning object on first read and caches it. A
 * private sentinel separates "not yet read" from a cached null, and any assignment replaces the
 * cache so the initializer is skipped afterwards.
 */
package ru.elretix.droid.shared.utils

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class ExtractorDelegate<in R, T>(
    private val initializer: (R) -> T?
) : ReadWriteProperty<R, T> {

    // Marks a value that has not been extracted yet
    private object EMPTY

    private var value: Any? = EMPTY

    override fun setValue(thisRef: R, property: KProperty<*>, value: T) {
        this.value = value
    }

    override fun getValue(thisRef: R, property: KProperty<*>): T {
        return if (value != EMPTY) {
            value as T
        } else {
            val v = initializer(thisRef)
            this.value = v
            value as T
        }
    }
}
