/*
 * Parcelable row model for the bottom sheet list. getTextColorRes picks the text color, so a
 * selected row shows the primary color instead of textColorRes.
 */
package ru.elretix.droid.shared.ui.base.list

import android.os.Parcelable
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import kotlinx.parcelize.Parcelize
import ru.elretix.droid.shared.R

@Parcelize
data class ListItem(
    @StringRes val titleRes: Int,
    @ColorRes private val textColorRes: Int = R.color.white,
    val isSelected: Boolean? = null
) : Parcelable {

    /**
     * Выбранный элемент подсвечивается основным цветом
     */
    @ColorRes
    fun getTextColorRes(): Int {
        // Both null and false count as not selected.
        return if (isSelected == true) {
            R.color.colorPrimary
        } else {
            textColorRes
        }
    }
}
