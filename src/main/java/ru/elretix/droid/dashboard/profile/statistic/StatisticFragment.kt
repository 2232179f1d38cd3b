/*
 * Shows a listening-statistics screen driven by an ELM-style feature. Each new State reaches
 * renderState, which toggles the loading and error views and, when a statistic is present, fills
 * the chart, the counters, the day/night indicator and the genre chips. Pulling to refresh on the
 * error view sends Init to the feature again. Back navigation goes through the injected router,
 * and News is ignored.
 */
package ru.elretix.droid.dashboard.profile.statistic

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelStoreOwner
import com.github.terrakok.cicerone.Router
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipDrawable
import kotlin.LazyThreadSafetyMode
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.android.ext.android.inject
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.databinding.FragmentStatisticBinding
import ru.elretix.droid.shared.entity.StatisticPresentation
import ru.elretix.droid.shared.entity.TopItem
import ru.elretix.droid.shared.ui.base.fragments.ElmFragment
import ru.elretix.droid.shared.utils.getHoursFromSeconds
import ru.elretix.droid.shared.utils.delegates.viewBinding

class StatisticFragment :
    ElmFragment<StatisticFeature.State, StatisticFeature.News>(R.layout.fragment_statistic) {

    /**
     * Resolved on first access under a lock, with the fragment as its ViewModelStoreOwner, so the
     * feature lives in this fragment's ViewModelStore.
     */
    override val viewModelFeature: StatisticFeature by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        val owner: ViewModelStoreOwner = this
        owner.getViewModel(null, StatisticFeature::class, null)
    }
    private val router by inject<Router>()
    private val viewBinding by viewBinding(FragmentStatisticBinding::bind)

    /**
     * These colors are lazy because requireContext only works once the fragment is attached, and
     * they are first read during rendering.
     */
    private val dayTextColor by lazy {
        ContextCompat.getColor(
            requireContext(),
            R.color.colorPrimary
        )
    }
    private val nightTextColor by lazy { ContextCompat.getColor(requireContext(), R.color.white) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setOnClickListeners()
    }

    private fun setOnClickListeners() {
        with(viewBinding) {
            toolbar.setNavigationOnClickListener { onBackPressed() }
            // The retry sends Init to the feature, and its result comes back through renderState.
            stateError.setOnRefreshListener { viewModelFeature.accept(StatisticFeature.Msg.Init) }
        }
    }

    override fun renderState(state: StatisticFeature.State) {
        with(viewBinding) {
            // The statistic views are only overwritten when a statistic exists, so a null
            // statistic leaves earlier values on screen.
            state.statistic?.let { renderStatistic(state.statistic) }
            viewLoading.isVisible = state.isLoading
            stateError.isVisible = state.isErrorVisible
        }
    }

    private fun renderStatistic(statistic: StatisticPresentation) {
        with(viewBinding) {
            chart.setData(statistic.activity.day, statistic.activity.night)
            sdBooks.setText(statistic.counters.listened_audiobooks.toString())
            sdHours.setText(statistic.counters.listened_time.getHoursFromSeconds().toString())
            renderTopChips(statistic.top?.genres)
            // Ties go to night: day 5 and night 5 give isDay false, so the screen shows the moon
            // icon, white text and the night string.
            val isDay = statistic.activity.day > statistic.activity.night
            ivDayNightIndicator.setImageResource(if (isDay) R.drawable.ic_sun else R.drawable.ic_moon)
            tvDayText.setTextColor(if (isDay) dayTextColor else nightTextColor)
            tvDayText.text = getString(if (isDay) R.string.when_day else R.string.when_night)
        }
    }

    private fun renderTopChips(items: List<TopItem>?) {
        // The chips are cleared first so that repeated renders don't stack duplicates, and the
        // section is hidden when the list is null or empty.
        viewBinding.cgGenres.removeAllViews()
        viewBinding.llTags.isVisible = !items.isNullOrEmpty()
        if (items.isNullOrEmpty()) return
        items.forEach {
            val chip = Chip(requireContext())
            val chipDrawable = ChipDrawable.createFromAttributes(
                requireContext(),
                null,
                0,
                R.style.ElretixTheme_Chips_Tag_Genre
            )
            chip.setChipDrawable(chipDrawable)
            chip.text = it.title
            // Each chip's background comes from the item's own color string and overrides the
            // style's background.
            chip.chipBackgroundColor =
                ColorStateList.valueOf(Color.parseColor(it.pictures.color))
            viewBinding.cgGenres.addView(chip)
        }
    }

    override fun onBackPressed() {
        // Leaving the screen goes through the router.
        router.exit()
    }

    override fun handleNews(news: StatisticFeature.News) = Unit
}
