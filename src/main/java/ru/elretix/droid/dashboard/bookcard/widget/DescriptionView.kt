/*
 * Shows an HTML description in a WebView that stays at a fixed collapsed height until the tvMore
 * label is tapped, then wraps its content. Each tap flips isExpanded, and updateChangedState
 * applies the matching height and label, which the root's CHANGING transition animates. The init
 * block does not call updateChangedState, so until the first tap or a restore the WebView's height
 * and label come from the inflated layout. Link events from DescriptionWebViewClient pass an Int
 * to the handler set through setOnAudioBookClick, and the expanded flag survives view recreation
 * through SavedState.
 */
package ru.elretix.droid.dashboard.bookcard.widget

import android.animation.LayoutTransition
import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.view.updateLayoutParams
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.bookcard.DescriptionWebViewClient
import ru.elretix.droid.dashboard.databinding.LayoutDescriptionViewBinding
import ru.elretix.droid.shared.utils.getDp

class DescriptionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {


    /**
     * A no-op by default, so links tapped before setOnAudioBookClick is called are dropped.
     */
    private var onAudioBookClick: (Int) -> Unit = {}

    private var isExpanded: Boolean = false

    private val expandText = R.string.more
    private val expandedText = R.string.hide

    private val collapsedHeight = getDp(157)

    private val viewBinding: LayoutDescriptionViewBinding

    init {
        viewBinding =
            LayoutDescriptionViewBinding.inflate(LayoutInflater.from(context), this, true)

        viewBinding.wvDescription.setBackgroundColor(
            ContextCompat.getColor(
                context,
                R.color.colorBackground
            )
        )

        viewBinding.wvDescription.settings.javaScriptEnabled = true
        // The lambda reads the field on each event instead of capturing the handler, so a handler
        // set after construction still receives the Int.
        viewBinding.wvDescription.webViewClient = DescriptionWebViewClient {
            onAudioBookClick.invoke(it)
        }

        viewBinding.tvMore.setOnClickListener { changeState() }

        viewBinding.root.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
    }

    private fun changeState() {
        isExpanded = !isExpanded
        updateChangedState()
    }

    /**
     * Both outputs come from isExpanded alone: true gives WRAP_CONTENT and the hide label, and
     * false gives collapsedHeight and the more label.
     */
    private fun updateChangedState() {
        viewBinding.wvDescription.updateLayoutParams {
            height = if (isExpanded) ViewGroup.LayoutParams.WRAP_CONTENT else collapsedHeight
        }

        viewBinding.tvMore.setText(if (isExpanded) expandedText else expandText)
    }

    fun setOnAudioBookClick(l: (Int) -> Unit) {
        onAudioBookClick = l
    }

    fun setData(data: String) {
        // Loads only while the WebView reports no URL, so a later call after a load leaves the
        // content on screen unchanged.
        if (viewBinding.wvDescription.url == null) {
            viewBinding.wvDescription.loadDataWithBaseURL(
                "notEmptyUrl",
                data,
                "text/html",
                "UTF-8",
                null
            )
        }
    }

    /**
     * If the parent returns null, the expanded flag is not saved.
     */
    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
            ?: return null

        return SavedState(superState).also {
            it.isExpanded =
                isExpanded
        }
    }

    /**
     * Reapplies the height and label after restoring the flag. Any other state type goes to the
     * parent unchanged, and isExpanded keeps its current value.
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is SavedState) {
            super.onRestoreInstanceState(state.superState)
            isExpanded = state.isExpanded
            updateChangedState()
        } else super.onRestoreInstanceState(state)
    }

    class SavedState : View.BaseSavedState {
        var isExpanded: Boolean = false

        constructor(superState: Parcelable) : super(superState)

        /**
         * Reads the flag as an Int after the parent's fields, in the same order that writeToParcel
         * writes it. Any non-zero value means expanded.
         */
        constructor(source: Parcel) : super(source) {
            this@SavedState.isExpanded = source.readInt() != 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeInt(if (this@SavedState.isExpanded) 1 else 0)
        }


        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> =
                object : Parcelable.Creator<SavedState> {
                    override fun createFromParcel(
                        source: Parcel
                    ): SavedState {
                        return SavedState(source)
                    }

                    override fun newArray(size: Int): Array<SavedState?> {
                        return arrayOfNulls(size)
                    }
                }

        }
    }
}
