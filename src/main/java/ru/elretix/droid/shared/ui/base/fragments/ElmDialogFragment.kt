/*
 * Base dialog fragment, inflated from layoutRes, that collects a ViewModelFeature's state and news
 * flows in onCreate while the fragment is at least STARTED and forwards each item to renderState
 * or handleNews. No last rendered state is kept here, so renderState receives each state without
 * anything to compare against.
 */
package ru.elretix.droid.shared.ui.base.fragments

import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import ru.elretix.droid.shared.ui.base.elm.ViewModelFeature

abstract class ElmDialogFragment<State : Any, News : Any>(@LayoutRes private val layoutRes: Int) : BaseDialogFragment(layoutRes) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModelFeature.getState().flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
            .onEach { renderState(it) }
            .launchIn(lifecycleScope)

        viewModelFeature.getNews().flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
            .onEach { handleNews(it) }
            .launchIn(lifecycleScope)
    }

    abstract fun renderState(state: State)

    abstract fun handleNews(news: News)

    /**
     * Read in onCreate, so a subclass must have it ready by then.
     */
    protected abstract val viewModelFeature: ViewModelFeature<State, *, *, News>

}
