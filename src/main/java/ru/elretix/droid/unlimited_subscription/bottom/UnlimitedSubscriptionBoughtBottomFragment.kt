/*
 * A full-screen bottom sheet whose state comes from an ELM-style feature resolved through Koin.
 * renderState shows or hides a loading view and fills the subtitle from the state's time, while
 * handleNews shows a failure message and closes the sheet. Click listeners are attached in
 * onViewCreated, once the layout exists for the binding to bind.
 */
package ru.elretix.droid.unlimited_subscription.bottom

import android.os.Bundle
import android.view.View
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.elretix.droid.shared.ui.base.fragments.ElmBottomFragment
import ru.elretix.droid.shared.utils.delegates.viewBinding
import ru.elretix.droid.shared.utils.AppParentStateController
import ru.elretix.droid.unlimited_subscription.R
import ru.elretix.droid.unlimited_subscription.bottom.UnlimitedSubscriptionBoughtFeature.News
import ru.elretix.droid.unlimited_subscription.bottom.UnlimitedSubscriptionBoughtFeature.State
import ru.elretix.droid.unlimited_subscription.databinding.FragmentUnlimitedSubscriptionBoughtBinding

class UnlimitedSubscriptionBoughtBottomFragment : ElmBottomFragment<State, News>() {

    override val viewModelFeature: UnlimitedSubscriptionBoughtFeature by viewModel()

    override val layoutRes: Int = R.layout.fragment_unlimited_subscription_bought

    override val fullscreen: Boolean = true

    private val navigationTabsState: AppParentStateController by inject()

    private val viewBinding by viewBinding<FragmentUnlimitedSubscriptionBoughtBinding>(FragmentUnlimitedSubscriptionBoughtBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setOnClickListeners()
    }

    private fun setOnClickListeners() = with(viewBinding) {
        btnChooseBooks.setOnClickListener {
            // The tab is selected on the shared controller before dismiss, so the parent switches
            // to the showcase tab as the sheet closes.
            navigationTabsState.selectTabById(R.id.dashboard_item_showcase)
            dismiss()
        }

        btnClose.setOnClickListener {
            dismiss()
        }
    }

    override fun renderState(state: State) {
        with(viewBinding) {
            // GONE removes the loading view from layout rather than just hiding it.
            viewLoading.visibility = if (state.isLoading) View.VISIBLE else View.GONE

            // state.time fills the string resource's format argument and is set again on every
            // render.
            tvSubtitle.text = getString(R.string.all_books_sub_bought_subtitle, state.time)
        }
    }

    override fun handleNews(news: News) {
        when (news) {
            is News.Failure -> {
                // A failure leaves nothing to show, so the message is displayed and the sheet is
                // closed.
                showMessage(news.message)
                dismiss()
            }
        }
    }
}
