/*
 * Base fragment that collects its feature's state and news flows only while started. It renders
 * each state and remembers it as the previous one for diffState. A restart clears the remembered
 * state, so the first state after a start is compared against nothing and drawn in full.
 */
package ru.elretix.droid.shared.ui.base.fragments

import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import ru.elretix.droid.shared.ui.base.elm.StateDiffer
import ru.elretix.droid.shared.ui.base.elm.ViewModelFeature

/**
 * Koin fragment that renders the states of its [ViewModelFeature] and handles its news while
 * started.
 */
abstract class ElmFragment<State : Any, News : Any>(@LayoutRes layoutRes: Int) : KoinFragment(layoutRes) {

    protected abstract val viewModelFeature: ViewModelFeature<State, *, *, News>

    /**
     * The last rendered state, reset on every start so the next state is rendered in full.
     */
    private var viewState: State? = null
    private val stateDiffer = StateDiffer(::viewState)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleScope.launch {
            // This block runs each time the fragment reaches STARTED and clears viewState.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewState = null
            }
        }
        viewModelFeature.getState().flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
            .onEach {
                // renderState runs before viewState is updated, so a diffState inside it compares
                // the new state with the one last rendered.
                renderState(it)
                viewState = it
            }
            .launchIn(lifecycleScope)

        // Collection of news also pauses whenever the fragment drops below STARTED.
        viewModelFeature.getNews().flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
            .onEach { handleNews(it) }
            .launchIn(lifecycleScope)
    }

    protected fun diffState(state: State, compare: StateDiffer<State>.Differ.() -> Unit) {
        stateDiffer.with(state, compare)
    }

    abstract fun renderState(state: State)

    abstract fun handleNews(news: News)
}
