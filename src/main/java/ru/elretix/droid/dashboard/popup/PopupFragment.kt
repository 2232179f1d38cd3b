/*
 * Shows a dialog with a picture taken from a Popup that is passed in the fragment arguments.
 * create() packs the Popup into the arguments. Once the view exists, the close button dismisses
 * the dialog, and tapping the picture sends popup.request to the nearest PopupClickListener before
 * dismissing.
 */
package ru.elretix.droid.dashboard.popup

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.databinding.LayoutPopupBinding
import ru.elretix.droid.shared.entity.Popup
import ru.elretix.droid.shared.ui.base.fragments.BaseDialogFragment
import ru.elretix.droid.shared.utils.ExtractorDelegate
import ru.elretix.droid.shared.utils.load
import ru.elretix.droid.shared.utils.delegates.viewBinding

class PopupFragment : BaseDialogFragment(R.layout.layout_popup) {

    /**
     * An argument of another type throws a ClassCastException. A missing argument fails at the
     * cast, since Popup is non-null.
     */
    private val popup: Popup by ExtractorDelegate { thisRef: Fragment ->
        val value = thisRef.arguments?.get(ARG_POPUP)
        if (value != null && value !is Popup) {
            throw ClassCastException("Property $ARG_POPUP has different class type")
        }
        value as Popup
    }

    // Walks up the parent fragments, falling back to the activity
    private val listener: PopupClickListener by ExtractorDelegate { thisRef: Fragment ->
        var fragment: Fragment? = thisRef.parentFragment
        // The loop also stops when the fragment it reaches has no parent, so the topmost fragment
        // is tested by the check below. With no parent at all, fragment stays null.
        while (fragment !is PopupClickListener) {
            fragment = fragment?.parentFragment
            if (fragment?.parentFragment == null) break
        }
        if (fragment is PopupClickListener) {
            fragment
        } else {
            // Throws when neither a parent fragment nor the hosting activity implements the
            // listener.
            if (thisRef.activity !is PopupClickListener) {
                throw IllegalStateException("Can't find suitable PopupClickListener for $thisRef")
            }
            thisRef.activity as PopupClickListener
        }
    }

    private val viewBinding by viewBinding(LayoutPopupBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setOnClickListeners()
        initPopup()
    }

    private fun initPopup() {
        viewBinding.apply {
            ivPopup.load(popup.pictures.original)
            // The request is reported first, then the dialog closes.
            ivPopup.setOnClickListener {
                listener.onPopupClick(popup.request)
                dismiss()
            }
        }
    }

    private fun setOnClickListeners() {
        viewBinding.btnClose.setOnClickListener { dismiss() }
    }

    companion object {
        private const val ARG_POPUP = "arg_popup"

        /**
         * Supplies the ARG_POPUP argument that popup reads; without it, reading popup fails.
         */
        fun create(popup: Popup): PopupFragment = PopupFragment().apply {
            arguments = bundleOf(ARG_POPUP to popup)
        }
    }
}
