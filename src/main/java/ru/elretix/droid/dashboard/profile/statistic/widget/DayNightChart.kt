/*
 * Custom view: setData stores the two amounts, and onDraw draws the bar inside the view's padding.
 */
package ru.elretix.droid.dashboard.profile.statistic.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import ru.elretix.droid.dashboard.R

/**
 * Shows how listening splits between day and night: one bar across the view, its day share on the
 * left and its night share on the right. With no listening at all only the empty track is drawn.
 */
class DayNightChart @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : View(context, attributeSet) {

    private var day = 0f
    private var night = 0f

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, R.color.colorInactive) }
    private val dayPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, R.color.colorSecondary) }
    private val nightPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, R.color.colorPrimary) }

    fun setData(day: Float, night: Float) {
        // Negative inputs are clamped to zero, so the split never moves outside the bar.
        // invalidate schedules a redraw with the new values.
        this.day = day.coerceAtLeast(0f)
        this.night = night.coerceAtLeast(0f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val left = paddingLeft.toFloat()
        val right = (width - paddingRight).toFloat()
        val top = paddingTop.toFloat()
        val bottom = (height - paddingBottom).toFloat()
        // Since neither value can be negative, a total of zero or less means both are zero.
        val total = day + night
        if (total <= 0f) {
            canvas.drawRect(left, top, right, bottom, trackPaint)
            return
        }
        // Day takes its share of the inner width. With padding 0, width 300, day 1 and night 2,
        // the split is 0 + 300 * 1 / 3 = 100: day fills 0 to 100 and night fills 100 to 300.
        val split = left + (right - left) * day / total
        canvas.drawRect(left, top, split, bottom, dayPaint)
        canvas.drawRect(split, top, right, bottom, nightPaint)
    }
}
