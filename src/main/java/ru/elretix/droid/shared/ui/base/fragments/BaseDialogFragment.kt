/*
 * Base dialog that inflates the layout given in its constructor into a window with a transparent
 * background, so only the layout's own views are visible. Messages appear in a Snackbar on the
 * parent fragment's view rather than on the dialog.
 */
package ru.elretix.droid.shared.ui.base.fragments

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.google.android.material.snackbar.Snackbar

import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.R
import ru.elretix.droid.shared.utils.hideKeyboard
import ru.elretix.droid.shared.utils.maxLines

/**
 * Dialog fragment with a transparent window background
 */
abstract class BaseDialogFragment(@LayoutRes private val layoutRes: Int) : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?) =
        super.onCreateDialog(savedInstanceState).apply {
            // Replaces the default window background with the transparent color. Because the
            // window is null-checked, a dialog without a window is left unchanged.
            window?.setBackgroundDrawable(
                ColorDrawable(ContextCompat.getColor(requireContext(), R.color.transparent))
            )
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(layoutRes, container, false)
    }

    protected fun showMessage(@StringRes messageRes: Int) {
        val message = getString(messageRes)
        showMessage(message)
    }

    protected fun showMessage(message: String) {
        // Nothing is shown when there is no parent fragment or the parent has no view.
        parentFragment?.view?.let {
            it.hideKeyboard()
            Snackbar.make(it, message, Snackbar.LENGTH_SHORT).maxLines(Constants.SNACK_BAR_MAX_LINES).show()
        }
    }
}
