/*
 * Generic list wrapper whose objects list may be null, so callers must handle that case.
 */
package ru.elretix.droid.shared.entity

data class ObjectsResponse<T>(val objects: List<T>?)
