package ru.elretix.droid.shared.utils

import android.os.Bundle
import androidx.fragment.app.Fragment
import kotlin.properties.ReadWriteProperty

/**
 * Property delegate that reads the fragment's arguments on every access, so a missing bundle falls
 * back to the default.
 */
inline fun <reified T> argument(key: String, defaultValue: T? = null): ReadWriteProperty<Fragment, T> =
    ExtractorDelegate { thisRef: Fragment ->
        thisRef.arguments.extractFromBundle(key, defaultValue)
    }

// Falls back to the default when the key is absent and fails if the stored value has another type
inline fun <reified T> Bundle?.extractFromBundle(key: String, defaultValue: T? = null): T {
    val value = this?.get(key) ?: defaultValue
    if (value != null && value !is T) {
        throw ClassCastException("Property $key has different class type")
    }
    // Throws when both the stored value and the default are null but T is non-nullable.
    return value as T
}

// Looks for the nearest parent fragment implementing T, falling back to the activity.
inline fun <reified T : Any> parents() = ExtractorDelegate { thisRef: Fragment ->
    var parent: Fragment? = thisRef.parentFragment
    while (parent !is T) {
        parent = parent?.parentFragment
        if (parent?.parentFragment == null) break
    }
    // The activity is used when no parent fragment implements T.
    parent as? T
        ?: thisRef.activity as? T
        ?: throw IllegalStateException("Can't find suitable ${T::class.java.simpleName} for $thisRef")
}
