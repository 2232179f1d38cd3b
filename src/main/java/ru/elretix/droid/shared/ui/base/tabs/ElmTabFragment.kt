/*
 * Base tab fragment that feeds a ViewModelFeature's state and news flows into renderState and
 * handleNews while the fragment is at least STARTED. Subclasses call diffState from renderState,
 * which hands the new state and the compare block to a StateDiffer tied to the viewState property.
 * That cache is set back to null on each start.
 */
package ru.elretix.droid.shared.ui.base.tabs

import android.os.Bundle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

import ru.elretix.droid.shared.ui.base.elm.StateDiffer
import ru.elretix.droid.shared.ui.base.elm.ViewModelFeature

abstract class ElmTabFragment<State : Any, News : Any>(
    layout: Int,
) : TabFragment(layout) {

    protected abstract val viewModelFeature: ViewModelFeature<State, *, *, News>
    private var viewState: State? = null
    abstract fun renderState(state: State)

    protected fun diffState(newState: State, compare: (StateDiffer<State>.Differ.() -> Unit)) {
        stateDiffer.with(newState, compare)
    }

    abstract fun handleNews(news: News)

    /**
     * Takes a reference to the viewState property rather than its value, so it sees each null
     * reset made in onCreate.
     */
    private val stateDiffer = StateDiffer(this::viewState)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Drop the cached state on every start so the next state is rendered in full
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewState = null
            }
        }

        // Collection stops when the lifecycle drops below STARTED and restarts on the next start.
        viewModelFeature.getState()
            .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
            .onEach { renderState(it) }
            .launchIn(lifecycleScope)

        viewModelFeature.getNews()
            .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
            .onEach { handleNews(it) }
            .launchIn(lifecycleScope)
    }
}
