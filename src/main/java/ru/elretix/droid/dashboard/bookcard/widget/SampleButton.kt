/*
 * A button that shows a play icon and a fixed label when idle, and a stop icon with progress and
 * total times while playing. Setting isPlaying and calling setData both end in invalidateData,
 * which rebuilds the icon and text from isPlaying, progress and total. Values given while idle are
 * kept and appear once playback starts.
 */
package ru.elretix.droid.dashboard.bookcard.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import ru.elretix.droid.shared.R
import ru.elretix.droid.shared.utils.getDp
import ru.elretix.droid.shared.utils.getStringDurationMilliseconds

class SampleButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : MaterialButton(context, attrs) {

    var isPlaying: Boolean = false
        set(value) {
            field = value
            invalidateData()
        }

    private var progress: Long = 0L
    private var total: Long = 0L

    private val playingIcon: Drawable? by lazy {
        ContextCompat.getDrawable(
            context,
            R.drawable.ic_sample_stop
        )
    }

    private val playIcon: Drawable? by lazy {
        ContextCompat.getDrawable(
            context,
            R.drawable.ic_sample_play
        )
    }

    /**
     * Declared before the init block, so it already holds its value when init calls
     * invalidateData.
     */
    private val defaultText = context.getString(R.string.fragment)

    init {
        iconGravity = ICON_GRAVITY_TEXT_START
        iconPadding = getDp(6)
        invalidateData()
    }

    /**
     * Takes total before progress. For example, setData(60000, 15000) while playing formats both
     * values through getStringDurationMilliseconds into the sample_time text.
     */
    fun setData(total: Long, progress: Long) {
        this.total = total
        this.progress = progress

        invalidateData()
    }

    private fun invalidateData() {
        icon = if (isPlaying) playingIcon else playIcon

        text = if (isPlaying) {
            context.getString(
                R.string.sample_time,
                getStringDurationMilliseconds(progress),
                getStringDurationMilliseconds(total)
            )
        } else {
            defaultText
        }
    }
}
