/*
 * Holds small extension helpers for Android UI. The EditText keyboard helpers also move focus
 * before they call the View versions. The rest cover human-readable byte sizes, tappable link
 * spans, field error display, the text share chooser, progress-bar mode changes, scrolling to the
 * top when items land there, and the snackbar line limit.
 */
package ru.elretix.droid.shared.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Selection
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ShareCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import java.math.RoundingMode
import java.text.DecimalFormat
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.R

fun View.showKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
}

/**
 * The cast makes the inner call resolve to `View.showKeyboard`; without it, this extension would
 * call itself forever.
 */
fun EditText.showKeyboard() {
    requestFocus()
    (this as View).showKeyboard()
}

fun View.hideKeyboard() =
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(windowToken, 0)

/**
 * The cast has the same purpose here: it avoids calling this extension again.
 */
fun EditText.hideKeyboard() {
    clearFocus()
    (this as View).hideKeyboard()
}

fun TextInputLayout.getText() =
    editText?.text?.toString() ?: ""

inline fun <reified T : AppCompatActivity> Context.startActivity(flags: Int = 0) =
    startActivity(Intent(this, T::class.java).setFlags(flags))

/**
 * Integer division drops partial megabytes. For example, 1610612736 bytes is 1536 MB, which is
 * over 1024, so the result is 1536/1024 = "1.5 ГБ", with the separator taken from the default
 * locale. Exactly 1024 MB stays "1024 МБ", and the ceiling rounding turns 1.234 into "1.24".
 */
fun getPrettyStringFromBytes(bytes: Long): String {
    val mb = bytes / 1024 / 1024

    return if (mb > 1024) {
        val formatter = DecimalFormat("#.##")
        formatter.roundingMode = RoundingMode.CEILING
        "${formatter.format(mb.toFloat() / 1024)} ГБ"
    } else {
        "$mb МБ"
    }
}

typealias Link = Pair<String, () -> Unit>

/**
 * The text is the labels joined with ", ", so ("Terms", f) and ("Privacy", g) give "Terms,
 * Privacy" with spans 0..5 and 7..14. Each span goes on the first case-sensitive match of its
 * label, which can fall inside an earlier label.
 */
fun TextView.makeLinks(vararg links: Link) {
    val spannableString = SpannableString(
        links.joinToString(transform = { it.first })
    )

    for (link in links) {
        val clickableSpan = object : ClickableSpan() {
            override fun updateDrawState(textPaint: TextPaint) {
                textPaint.isUnderlineText = true
            }

            override fun onClick(view: View) {
                // Moves the selection to position 0 and redraws before the callback runs.
                Selection.setSelection((view as TextView).text as Spannable, 0)
                view.invalidate()
                link.second()
            }
        }

        val startIndexOfLink = spannableString.indexOf(link.first, 0, false)
            .takeIf { it != -1 } ?: 0

        spannableString.setSpan(
            clickableSpan,
            startIndexOfLink,
            startIndexOfLink + link.first.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
    movementMethod = LinkMovementMethod.getInstance() // без этого метода не будет работать clickableSpan
    setText(spannableString, TextView.BufferType.SPANNABLE)
}

/**
 * A null or empty message turns the error off; any other text turns it on and shows the message.
 */
fun TextInputLayout.setErrorMessage(errorMessage: String?) =
    if (errorMessage.isNullOrEmpty()) {
        isErrorEnabled = false
    } else {
        isErrorEnabled = true
        error = errorMessage
    }

/**
 * Only Audiobook and Book are accepted; any other type throws IllegalArgumentException. The title
 * fills the chosen string resource's format argument.
 */
fun shareBook(activity: Activity, type: Constants.TargetType, title: String) {
    val shareMessageId = when (type) {
        Constants.TargetType.Audiobook -> R.string.audio_book_share_text
        Constants.TargetType.Book -> R.string.text_book_share_text
        else -> throw IllegalArgumentException()
    }
    val shareMessage = activity.getString(shareMessageId, title)
    shareText(activity, shareMessage)
}

fun shareText(activity: Activity, text: String) {
    ShareCompat.IntentBuilder(activity)
        .setType("text/plain")
        .setChooserTitle(activity.getString(R.string.app_name))
        .setText(text)
        .startChooser()
}

/**
 * The bar ends up visible whatever its earlier visibility was.
 */
fun ProgressBar.setIndeterminateState(isIndeterminate: Boolean) {
    visibility = View.GONE
    this.isIndeterminate = isIndeterminate
    visibility = View.VISIBLE
}

/**
 * Hooks onto the adapter that is set now; if there is none, nothing happens. Each call adds
 * another observer. The list jumps to the top when items are inserted at position 0 or moved to
 * position 0.
 */
fun RecyclerView.scrollToTopIfItemInserted() {
    adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            if (positionStart == 0) scrollToPosition(0)
            super.onItemRangeInserted(positionStart, itemCount)
        }

        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount)
            if (toPosition == 0) scrollToPosition(0)
        }
    })
}

/**
 * If the text view is not found, nothing changes; the same snackbar is returned so calls can be
 * chained.
 */
fun Snackbar.maxLines(maxLines: Int) = apply {
    view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        ?.maxLines = maxLines
}
