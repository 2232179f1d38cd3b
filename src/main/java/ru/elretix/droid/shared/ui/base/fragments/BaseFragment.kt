/*
 * Base screen fragment that uses the injected AppParentStateController to show the navigation bar
 * only while resumed directly inside a TabsController, and to hide the player for WithoutPlayer
 * screens. It tracks whether its state was saved since the last resume. isRealRemoving uses this
 * to tell a real removal from one that happens while state is saved. It also shows Snackbar
 * messages and copies strings to the clipboard.
 */
package ru.elretix.droid.shared.ui.base.fragments

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle

import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.material.snackbar.Snackbar

import org.koin.android.ext.android.inject

import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.Screens
import ru.elretix.droid.shared.ui.base.tabs.TabsController
import ru.elretix.droid.shared.ui.base.tabs.WithoutPlayer
import ru.elretix.droid.shared.utils.AppParentStateController
import ru.elretix.droid.shared.utils.hideKeyboard
import ru.elretix.droid.shared.utils.maxLines

/**
 * Base fragment that updates navigation and player visibility,
 * shows messages and copies text to the clipboard
 */
abstract class BaseFragment(@LayoutRes layoutRes: Int) : Fragment(layoutRes) {

    val screens by inject<Screens>()
    private val appParentStateController by inject<AppParentStateController>()

    private val isParentController
        get() = parentFragment is TabsController

    private val withoutPlayer
        get() = this is WithoutPlayer

    private var instanceStateSaved = false
    /**
     * Resolved on first use. requireContext throws if the fragment is not attached at that moment.
     */
    private val clipboardManager: ClipboardManager? by lazy {
        ContextCompat.getSystemService(requireContext(), ClipboardManager::class.java)
    }

    companion object {
        private const val DEFAULT_CLIP_NAME = "copied text"
    }

    override fun onResume() {
        // Navigation shows only for direct children of a TabsController; any other nesting hides
        // it.
        appParentStateController.setNavigationVisibility(isParentController)
        appParentStateController.setPlayerVisible(withoutPlayer.not())
        super.onResume()
        instanceStateSaved = false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        instanceStateSaved = true
    }

    protected fun showMessage(@StringRes messageRes: Int) {
        val message = getString(messageRes)
        showMessage(message)
    }

    fun showMessage(message: String) {
        view?.let {
            it.hideKeyboard()
            Snackbar.make(it, message, Snackbar.LENGTH_SHORT).maxLines(Constants.SNACK_BAR_MAX_LINES).show()
        }
    }

    open fun onBackPressed() {}

    fun String.copyTextToClipboard(clipName: String = DEFAULT_CLIP_NAME,
                                   onTextCopiedListener: () -> Unit = {}) {
        // If no clipboard service is found, nothing is copied, but the listener still runs.
        clipboardManager?.setPrimaryClip(ClipData.newPlainText(clipName, this))
        onTextCopiedListener()
    }

    override fun onPause() {
        // Navigation is hidden on every pause, so the next resumed fragment decides its visibility
        // again.
        appParentStateController.setNavigationVisibility(false)
        super.onPause()
    }

    protected fun isRealRemoving(): Boolean {
        // Also true when any chain of BaseFragment ancestors is really removing. For example, a
        // child whose state was saved still counts if its parent is removed without saved state.
        // The walk stops at the first parent that is not a BaseFragment.
        return (isRemoving && !instanceStateSaved) ||
                (parentFragment as? BaseFragment)?.isRealRemoving() ?: false
    }
}
