/*
 * Base bottom-sheet fragment that collects a ViewModelFeature's state and news flows in onCreate,
 * only while at least STARTED, sending each state to renderState and each news item to handleNews.
 * The last rendered state is kept in viewState, which StateDiffer reads through a property
 * reference, so diffState can compare against it.
 */
package ru.elretix.droid.shared.ui.base.fragments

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

abstract class ElmBottomFragment<State : Any, News : Any> : KoinBottomFragment() {

    override val hideable: Boolean = true
    override val cancelable: Boolean = true
    override val fullscreen: Boolean = true
    /**
     * Null before the first state is rendered and again after each restart; stateDiffer reads it
     * via the reference passed on the next line.
     */
    private var viewState: State? = null
    private val stateDiffer = StateDiffer(::viewState)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Forget the last rendered state each time the fragment is started again
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewState = null
            }
        }
        viewModelFeature.getState().flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
            .onEach {
                // renderState runs before viewState is updated, so diffState calls made inside it
                // still see the previous state, not this one.
                renderState(it)
                viewState = it
            }
            .launchIn(lifecycleScope)

        viewModelFeature.getNews().flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
            .onEach { handleNews(it) }
            .launchIn(lifecycleScope)
    }

    /**
     * Meant for use inside renderState: hands the incoming state and compare block to stateDiffer,
     * which holds the viewState reference.
     */
    protected fun diffState(state: State, compare: StateDiffer<State>.Differ.() -> Unit) {
        stateDiffer.with(state, compare)
    }

    abstract fun renderState(state: State)

    abstract fun handleNews(news: News)

    /**
     * Read in onCreate, so a subclass must have it ready by then.
     */
    protected abstract val viewModelFeature: ViewModelFeature<State, *, *, News>
}
