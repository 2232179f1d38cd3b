/*
 * Turns timer intervals and player speeds into list items that carry a string resource title and a
 * selected flag. Both public map overloads follow the same path: each enum entry gets its title
 * from a private getTitleRes, and its flag from a comparison with the current selection.
 */
package ru.elretix.droid.dashboard.player.mappers

import androidx.annotation.StringRes
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.shared.entity.PlayerSpeed
import ru.elretix.droid.shared.entity.TimerInterval
import ru.elretix.droid.shared.ui.base.list.ListItem

object ToListItemMapper {

    /**
     * Matching uses enum equality, so a null selection leaves every flag false. For example,
     * [MIN_5, MIN_10, DISABLE] with MIN_10 selected gives three items with the second selected,
     * while null gives two items and none selected.
     */
    fun map(timerIntervals: List<TimerInterval>, selected: TimerInterval?): List<ListItem> {
        return timerIntervals.map { interval ->
            ListItem(titleRes = getTitleRes(interval), isSelected = interval == selected)
        }.let {
            // Without a selected interval the last entry is left out
            if (selected == null) it.dropLast(1) else it
        }
    }

    /**
     * Matching compares each speed's float value for exact equality, so a selected value that
     * equals no PlayerSpeed.value leaves every item unselected.
     */
    fun map(speeds: List<PlayerSpeed>, selected: Float): List<ListItem> {
        return speeds.map { speed ->
            ListItem(titleRes = getTitleRes(speed), isSelected = speed.value == selected)
        }
    }

    @StringRes
    private fun getTitleRes(timerInterval: TimerInterval): Int {
        // Because this when is an expression over an enum it must be exhaustive, so a new
        // TimerInterval constant will not compile until it gets a title here.
        return when (timerInterval) {
            TimerInterval.MIN_5 -> R.string.timer_5
            TimerInterval.MIN_10 -> R.string.timer_10
            TimerInterval.MIN_15 -> R.string.timer_15
            TimerInterval.MIN_30 -> R.string.timer_30
            TimerInterval.MIN_45 -> R.string.timer_45
            TimerInterval.H_1 -> R.string.timer_hour
            TimerInterval.CHAPTER_END -> R.string.timer_to_chapter_end
            TimerInterval.DISABLE -> R.string.disable
        }
    }

    @StringRes
    private fun getTitleRes(playerSpeed: PlayerSpeed): Int {
        return when (playerSpeed) {
            PlayerSpeed.X_05 -> R.string.speed_05
            PlayerSpeed.X_07 -> R.string.speed_07
            PlayerSpeed.X_09 -> R.string.speed_09
            PlayerSpeed.X_1 -> R.string.speed_1
            PlayerSpeed.X_12 -> R.string.speed_12
            PlayerSpeed.X_15 -> R.string.speed_15
            PlayerSpeed.X_2 -> R.string.speed_2
        }
    }
}
