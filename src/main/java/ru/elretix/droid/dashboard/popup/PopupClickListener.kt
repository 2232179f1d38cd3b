/*
 * Callback that receives the request string when a popup is tapped.
 */
package ru.elretix.droid.dashboard.popup

interface PopupClickListener {

    fun onPopupClick(request: String)
}
