/*
 * Holds shared parent-screen state as three StateFlows: the selected tab id, which starts at the
 * showcase item, and navigation and player visibility, which both start hidden. Each setter
 * overwrites its value. StateFlow drops equal values, so setting the current value again emits
 * nothing.
 */
package ru.elretix.droid.shared.utils

import androidx.annotation.IdRes
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import ru.elretix.droid.shared.R

class AppParentStateController {

    private val selectedTabIdMutableFlow = MutableStateFlow(R.id.dashboard_item_showcase)
    val selectedTabIdFlow: StateFlow<Int>
        get() = selectedTabIdMutableFlow.asStateFlow()

    private val isNavigationVisibleMutableFlow = MutableStateFlow(false)
    fun isNavigationVisibleFlow(): StateFlow<Boolean> {
        return isNavigationVisibleMutableFlow.asStateFlow()
    }

    private val isPlayerVisibleMutableFlow = MutableStateFlow(false)
    fun isPlayerVisibleFlow(): StateFlow<Boolean> {
        return isPlayerVisibleMutableFlow.asStateFlow()
    }

    fun selectTabById(@IdRes tabId: Int) {
        selectedTabIdMutableFlow.value = tabId
    }

    fun setNavigationVisibility(isVisible: Boolean) {
        isNavigationVisibleMutableFlow.value = isVisible
    }

    fun setPlayerVisible(isVisible: Boolean) {
        isPlayerVisibleMutableFlow.value = isVisible
    }
}
