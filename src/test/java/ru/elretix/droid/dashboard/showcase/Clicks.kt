package ru.elretix.droid.dashboard.showcase

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.shadows.ShadowDialog
import ru.elretix.droid.dashboard.profile.AppDriver

/** Clicks the row or button that shows [text] (in an open sheet first), as a finger on it would. */
internal fun AppDriver.clickText(text: String) {
    fun find(v: View): View? = if (v is TextView && v.isShown && v.text.toString() == text) v
    else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
    fun found() = listOfNotNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView, activity.window.decorView)
        .firstNotNullOfOrNull(::find)
    await(text) { found() != null }
    var v = found()!!
    while (!v.isClickable) v = v.parent as View
    v.performClick()
    step()
}

internal fun AppDriver.isShown(id: Int) = runCatching { view<View>(id) }.isSuccess
