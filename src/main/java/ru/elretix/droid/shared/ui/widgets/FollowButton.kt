/*
 * Material button for follow actions whose label and background tint switch together through
 * setState between a subscribe look and an unsubscribe look; the icon is tinted white once at
 * construction.
 */
package ru.elretix.droid.shared.ui.widgets

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.ContextThemeWrapper

import androidx.core.content.ContextCompat

import com.google.android.material.button.MaterialButton

import ru.elretix.droid.shared.R

/**
 * Wrapping the context in the follow button style theme means the button's default attributes
 * resolve against that theme rather than the caller's.
 */
class FollowButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        MaterialButton(ContextThemeWrapper(context, R.style.ElretixTheme_Button_Follow), attrs) {
    init {
        iconTint = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white))
    }

    /**
     * Both tint lists are built lazily on the first setState call that needs each one and are
     * reused afterwards.
     */
    private val inactiveButtonBackgroundTintList by lazy {
        ColorStateList.valueOf(ContextCompat.getColor(context, R.color.followInactive))
    }

    private val activeButtonBackgroundTintList by lazy {
        ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimary))
    }

    /**
     * Followed shows the unsubscribe label on the inactive colour; not followed shows subscribe on
     * the primary colour.
     */
    fun setState(isFollowed: Boolean) {
        text = resources.getString(when (isFollowed) {
            true -> R.string.unsubscribe
            false -> R.string.subscribe
        })

        backgroundTintList = when (isFollowed) {
            true -> inactiveButtonBackgroundTintList
            false -> activeButtonBackgroundTintList
        }
    }
}
