/*
 * Shows a bottom sheet dialog whose content comes from the subclass layout and whose sheet
 * behavior is set by three overridable flags. onCreate applies the sheet theme, onCreateView
 * inflates layoutRes, and onCreateDialog installs a show listener that, once the sheet view is
 * ready, applies the flags and opens the sheet fully expanded. Messages go to a Snackbar anchored
 * to the fragment's own view.
 */
package ru.elretix.droid.shared.ui.base.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.snackbar.Snackbar

import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.R
import ru.elretix.droid.shared.utils.hideKeyboard
import ru.elretix.droid.shared.utils.maxLines

/**
 * Bottom sheet dialog to show different minor non-required additional actions to user
 */
abstract class BaseBottomFragment : BottomSheetDialogFragment() {

    /* Open fullscreen when expanded? */
    open val fullscreen = false
    /* Can be hidden with swipe down? */
    open val hideable = true
    /* Can be dismissed by back press or outside touch? */
    open val cancelable = true

    abstract val layoutRes: Int

    open fun onBackPressed() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set in onCreate, before the dialog is created, for the sheet theme to
        // take effect.
        setStyle(STYLE_NORMAL,
            R.style.AppTheme_BottomSheetDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(layoutRes, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?) =
        super.onCreateDialog(savedInstanceState).apply {
            setOnShowListener {
                // Looks up the Material sheet container inside the dialog. If the dialog is not a
                // BottomSheetDialog or the view is missing, nothing below runs.
                val view = (dialog as? BottomSheetDialog)?.findViewById<View>(R.id.design_bottom_sheet)
                (view as? FrameLayout)?.post {
                    val frameView = view as FrameLayout
                    val behavior = BottomSheetBehavior.from(frameView)
                    // With collapsing skipped, a downward swipe goes straight from expanded to
                    // hidden when hideable is true.
                    behavior.skipCollapsed = true
                    behavior.isHideable = hideable
                    // Cancelability is applied only on show, so before that the dialog keeps the
                    // framework default.
                    this@BaseBottomFragment.setCancelable(cancelable)
                    behavior.isGestureInsetBottomIgnored = true

                    if (fullscreen) {
                        val layoutParams = frameView.layoutParams
                        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                        // Reassigning the params makes the view request a new layout with the full
                        // height.
                        frameView.layoutParams = layoutParams
                    }
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                }
            }
        }

    protected fun showMessage(@StringRes messageRes: Int) {
        val message = getString(messageRes)
        showMessage(message)
    }

    protected fun showMessage(message: String) {
        view?.let {
            it.hideKeyboard()
            Snackbar.make(it, message, Snackbar.LENGTH_SHORT).maxLines(Constants.SNACK_BAR_MAX_LINES).show()
        }
    }

    private fun topParentFragment(): Fragment? {
        var topParentFragment = parentFragment
        var prevParentFragment = parentFragment
        while (topParentFragment != null) {
            topParentFragment.parentFragment?.let {
                prevParentFragment = it
            }
            topParentFragment = topParentFragment.parentFragment
        }
        return prevParentFragment
    }
}
