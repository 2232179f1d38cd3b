/*
 * Builds a new settings popup on each call to userSettingsPopUp. Current values are read from the
 * preferences, the window and uiPreset, and each control writes its changes back. Font size and
 * appearance are persisted through SharedPreferences.apply. Brightness is applied to the window
 * only and is never saved.
 */
package ru.elretix.droid.reader

import android.app.Activity
import android.content.SharedPreferences
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.SeekBar
import androidx.viewpager.widget.ViewPager
import ru.elretix.droid.reader.databinding.PopupWindowUserSettingsBinding

/**
 * The reader's settings popup. Font size and appearance are written to the navigator's
 * preferences ("fontSize" in percent, "appearance" 0 default, 1 sepia, 2 night), which the
 * navigator re-applies to its pages; the appearance also colours the pager behind them. The
 * brightness bar sets the activity window's brightness. A false "fontSize" entry in the
 * publication's UI preset (fixed layouts) turns the font size buttons off.
 */
class UserSettings(
    private val preferences: SharedPreferences,
    private val activity: Activity,
    private val uiPreset: Map<String, Boolean>,
    private val resourcePager: ViewPager
) {

    fun userSettingsPopUp(): PopupWindow {
        val binding = PopupWindowUserSettingsBinding.inflate(LayoutInflater.from(activity))
        with(binding) {
            // Only an explicit false disables the buttons; a missing key counts as enabled.
            val isFontSizeEnabled = uiPreset["fontSize"] != false
            fontDecrease.isEnabled = isFontSizeEnabled
            fontIncrease.isEnabled = isFontSizeEnabled
            // The label shows the stored percentage, or 100 when nothing is stored.
            tvFont.text = "${fontSize()}%"
            // Each tap rereads the stored size, so the label always shows what was written. For
            // example, 100 goes to 75 on a decrease, and a second decrease stays at 75.
            fontDecrease.setOnClickListener { tvFont.text = "${changeFontSize(-FONT_SIZE_STEP)}%" }
            fontIncrease.setOnClickListener { tvFont.text = "${changeFontSize(FONT_SIZE_STEP)}%" }

            // This list's order defines the stored index and matches backgroundColors: 0 default,
            // 1 sepia, 2 night.
            val appearances = listOf(appearanceDefault, appearanceSepia, appearanceNight)
            // A stored index outside 0..2 checks no button rather than failing.
            appearances.getOrNull(preferences.getInt(PREF_APPEARANCE, 0))?.isChecked = true
            appearance.setOnCheckedChangeListener { _, checkedId ->
                val index = appearances.indexOfFirst { it.id == checkedId }.coerceAtLeast(0)
                preferences.edit().putInt(PREF_APPEARANCE, index).apply()
                // The pager colour is picked by the same index; for example, 2 gives "#000000".
                resourcePager.setBackgroundColor(Color.parseColor(backgroundColors[index]))
            }

            brightness.max = BRIGHTNESS_MAX
            // A negative window brightness means the system default, which is shown as full. An
            // explicit 0.5 shows as 50 of 100.
            brightness.progress = ((activity.window.attributes.screenBrightness.takeIf { it >= 0f } ?: 1f) *
                    BRIGHTNESS_MAX).toInt()
            brightness.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Changes not made by the user are ignored, so only dragging the bar overrides
                    // the brightness.
                    if (!fromUser) return
                    activity.window.attributes = activity.window.attributes.apply {
                        // Progress 0 is raised to 1, so the lowest brightness is 0.01 rather than
                        // 0; 60 becomes 0.6. Assigning the attributes back is what makes the
                        // window apply them.
                        screenBrightness = progress.coerceAtLeast(1).toFloat() / BRIGHTNESS_MAX
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) = Unit
                override fun onStopTrackingTouch(seekBar: SeekBar) = Unit
            })
        }
        // The last argument makes the popup focusable, so it receives key events such as back.
        return PopupWindow(
            binding.root,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )
    }

    private fun fontSize(): Int = preferences.getInt(PREF_FONT_SIZE, FONT_SIZE_DEFAULT)

    /**
     * Moves the font size by [step] within its bounds and returns the new size.
     */
    private fun changeFontSize(step: Int): Int {
        // The size is clamped to 75..250, so at 250 another increase stays at 250. The clamped
        // value is both stored and returned.
        val size = (fontSize() + step).coerceIn(FONT_SIZE_MIN, FONT_SIZE_MAX)
        preferences.edit().putInt(PREF_FONT_SIZE, size).apply()
        return size
    }

    companion object {
        /**
         * Page backgrounds by appearance: default, sepia, night.
         */
        val backgroundColors = listOf("#FFFFFF", "#FAF4E8", "#000000")

        private const val PREF_FONT_SIZE = "fontSize"
        private const val PREF_APPEARANCE = "appearance"
        private const val FONT_SIZE_DEFAULT = 100
        private const val FONT_SIZE_STEP = 25
        private const val FONT_SIZE_MIN = 75
        private const val FONT_SIZE_MAX = 250
        private const val BRIGHTNESS_MAX = 100
    }
}
