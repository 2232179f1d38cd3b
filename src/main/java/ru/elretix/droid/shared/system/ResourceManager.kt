/*
 * Wraps one Context and forwards string and colour resource lookups to it.
 */
package ru.elretix.droid.shared.system

import android.content.Context
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

/**
 * Gives code without a view (mappers, features) the app's strings and colours.
 */
class ResourceManager(private val context: Context) {

    /**
     * args fill the string's format placeholders; for example, a "%1$d books" string with 3 gives
     * "3 books".
     */
    fun getString(@StringRes res: Int, vararg args: Any?): String = context.getString(res, *args)

    fun getColor(@ColorRes res: Int): Int = ContextCompat.getColor(context, res)
}
