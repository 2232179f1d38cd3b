/*
 * Holds the current sleep timer interval in a state flow, starting as null.
 */
package ru.elretix.droid.dashboard.player.service.sleep_timer

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import ru.elretix.droid.shared.entity.TimerInterval

class SleepTimerManager {
    private val isTimerExistsMutableFlow = MutableStateFlow<TimerInterval?>(null)
    val timerIntervalFlow: StateFlow<TimerInterval?>
        get() = isTimerExistsMutableFlow.asStateFlow()

    /**
     * Replaces the interval. Collectors of timerIntervalFlow get it unless it equals the current
     * value.
     */
    fun setTimerInvervalValue(timerInterval: TimerInterval?) {
        isTimerExistsMutableFlow.value = timerInterval
    }
}
