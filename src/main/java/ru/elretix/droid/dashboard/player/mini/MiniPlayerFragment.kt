/*
 * Shows a compact player bar whose play/pause icon, progress, elapsed time, loading overlay and
 * error message follow flows exposed by MiniPlayerFeature. Book image, name and duration come
 * separately through renderState, which updates a view only when its field has changed. Clicks on
 * the bar's buttons become messages passed to the feature's accept method. Tapping the bar itself
 * either opens the full player sheet or, once the book has ended, stops playback and navigates
 * onward through the Cicerone router.
 */
package ru.elretix.droid.dashboard.player.mini

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.github.terrakok.cicerone.Router
import kotlin.LazyThreadSafetyMode
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getViewModel
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.databinding.FragmentMiniPlayerBinding
import ru.elretix.droid.dashboard.player.PlayerFragment
import ru.elretix.droid.shared.ui.base.fragments.ElmFragment
import ru.elretix.droid.shared.utils.load
import ru.elretix.droid.shared.utils.delegates.viewBinding

class MiniPlayerFragment :
    ElmFragment<MiniPlayerFeature.State, MiniPlayerFeature.News>(R.layout.fragment_mini_player) {

    /**
     * Resolved once on first access, which happens in onCreate when the observers are set up.
     */
    override val viewModelFeature: MiniPlayerFeature by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getViewModel(clazz = MiniPlayerFeature::class)
    }

    private val router: Router by inject()

    private val viewBinding by viewBinding(FragmentMiniPlayerBinding::bind)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initObservers()
    }

    /**
     * Each collector runs in the fragment's lifecycleScope and is suspended whenever the lifecycle
     * drops below STARTED. Because STARTED comes after the view exists, the collectors can touch
     * viewBinding even though they are launched before onViewCreated.
     */
    private fun initObservers() {
        viewModelFeature.isPlayingFlow
            .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
            .onEach(::onPlaybackStateUpdated)
            .launchIn(lifecycleScope)

        viewModelFeature.progressFlow
            .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
            .onEach { viewBinding.pbProgress.progress = it }
            .launchIn(lifecycleScope)

        viewModelFeature.elapsedTimeStringFlow
            .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
            .onEach {
                // The pair's first and second values fill the two format arguments of the time
                // string, in that order.
                viewBinding.tvTime.text =
                    getString(R.string.mini_player_time_text, it.first, it.second)
            }
            .launchIn(lifecycleScope)

        viewModelFeature.isLoadingFlow
            .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
            .onEach {
                viewBinding.flLoading.visibility = if (it) View.VISIBLE else View.GONE
            }
            .launchIn(lifecycleScope)

        viewModelFeature.errorFlow
            .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
            .onEach {
                // The emitted value is ignored, so every error shows the same message.
                showMessage(R.string.play_book_error)
            }
            .launchIn(lifecycleScope)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setOnClickListeners()
    }

    private fun setOnClickListeners() {
        viewBinding.btnPlayPause.setOnClickListener {
            viewModelFeature.accept(MiniPlayerFeature.Msg.PlayPause)
        }
        viewBinding.clPlayer.setOnClickListener { onPlayerClick() }
        viewBinding.btnClose.setOnClickListener {
            viewModelFeature.accept(MiniPlayerFeature.Msg.StopPlayer)
        }
    }

    /**
     * Reads the current state snapshot without subscribing to it.
     */
    private fun onPlayerClick() {
        if (viewModelFeature.getState().value.isBookEnded) {
            // If either the name or the id is null, the click does nothing.
            val bookName = viewModelFeature.getState().value.bookName ?: return
            val bookId = viewModelFeature.getState().value.bookId ?: return
            viewModelFeature.accept(MiniPlayerFeature.Msg.StopPlayer)
            router.navigateTo(screens.afterbook(bookId, bookName))
        } else {
            // Without a tag, tapping the bar repeatedly can stack several sheets.
            PlayerFragment()
                .show(parentFragmentManager, null)
        }
    }

    private fun onPlaybackStateUpdated(isPlaying: Boolean) {
        viewBinding.btnPlayPause.setImageResource(
            if (isPlaying) {
                R.drawable.ic_player_pause
            } else {
                R.drawable.ic_player_play
            },
        )
    }

    override fun renderState(state: MiniPlayerFeature.State) {
        // Only fields that differ from the previously rendered state are applied. For example, a
        // change to bookName alone leaves the image untouched.
        diffState(state) {
            ifChanged(
                MiniPlayerFeature.State::bookImage,
            ) {
                viewBinding.ivImage.load(it)
            }
            ifChanged(MiniPlayerFeature.State::bookName) {
                viewBinding.tvBookName.text = it
            }
            ifChanged(MiniPlayerFeature.State::durationMs) {
                // A null duration sets the progress maximum to 0.
                viewBinding.pbProgress.max = it ?: 0
            }
        }
    }

    override fun handleNews(news: MiniPlayerFeature.News) {
    }
}
