/*
 * Hosts a bottom-tab dashboard: it builds a DashboardFeature view model from the sub request URL
 * in its arguments and shows one of four tab screens by hiding and showing child fragments. A tab
 * id flow drives switches while resumed, and a billing purchases flow, started when collection
 * begins, is forwarded to the view model as UpdatePurchases messages while started. onCreate
 * requests initial data only on a fresh start and chooses between first-launch onboarding and a
 * review prompt; onResume may show a survey. Popup and browser news become a dialog or an opened
 * link.
 */
package ru.elretix.droid.dashboard.dashboard

import android.os.Bundle
import androidx.annotation.IdRes
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.github.terrakok.cicerone.Router
import com.github.terrakok.cicerone.androidx.FragmentScreen
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.popup.PopupClickListener
import ru.elretix.droid.dashboard.popup.PopupFragment
import ru.elretix.droid.dashboard.profile.restore_purchases.RestorePurchasesBilling
import ru.elretix.droid.dashboard.register_onboarding.RegisterOnboardingBottomFragment
import ru.elretix.droid.dashboard.survey.SurveyDialogFragment
import ru.elretix.droid.shared.system.analysis.AnalysisEventsController
import ru.elretix.droid.shared.system.storage.Prefs
import ru.elretix.droid.shared.ui.base.fragments.ElmFragment
import ru.elretix.droid.shared.ui.base.tabs.TabsController
import ru.elretix.droid.shared.utils.AppParentStateController
import ru.elretix.droid.shared.utils.ExtractorDelegate
import ru.elretix.droid.shared.utils.hideKeyboard
import ru.elretix.droid.shared.utils.openLink
import java.util.concurrent.TimeUnit

internal class DashboardFragment :
    ElmFragment<Any, DashboardFeature.News>(R.layout.fragment_dashboard),
    TabsController,
    PopupClickListener {
    // Reads the sub request url from the fragment arguments
    private val subRequestUrl: String by ExtractorDelegate { thisRef: Fragment ->
        val value = thisRef.arguments?.get(ARG_SUB_REQUEST)
        // An argument that is present but not a String fails early with a ClassCastException
        // naming the key.
        if (value != null && value !is String) {
            throw ClassCastException("Property $ARG_SUB_REQUEST has different class type")
        }
        value as String
    }
    /**
     * Built on first access with subRequestUrl as the Koin parameter, so the arguments from create
     * must already be set by then.
     */
    override val viewModelFeature: DashboardFeature by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getViewModel(
            qualifier = null,
            clazz = DashboardFeature::class,
            parameters = { parametersOf(subRequestUrl) }
        )
    }

    /**
     * Each tab screen is created once and reused; its screenKey is also the fragment tag selectTab
     * uses to find an already added tab.
     */
    private val myBooksTab: FragmentScreen by lazy {
        screens.myBooksTab()
    }
    private val showcaseTab: FragmentScreen by lazy {
        screens.showcaseTab()
    }
    private val catalogTab: FragmentScreen by lazy {
        screens.catalogTab()
    }
    private val profileTab: FragmentScreen by lazy {
        screens.profileTab()
    }

    private val router: Router by inject()
    private val eventsController: AnalysisEventsController by inject()
    private val bottomNavigationTabsState: AppParentStateController by inject()
    private val prefs: Prefs by inject()
    private val reviewManager: ReviewManager by lazy { ReviewManagerFactory.create(requireContext()) }
    val restorePurchasesBilling: RestorePurchasesBilling by lazy { RestorePurchasesBilling.create(requireActivity(), true) }

    init {
        // Both collections are set up once the fragment reaches CREATED; flowWithLifecycle pauses
        // tab selection below RESUMED and purchase updates below STARTED.
        lifecycleScope.launchWhenCreated {
            bottomNavigationTabsState
                .selectedTabIdFlow
                .flowWithLifecycle(lifecycle, Lifecycle.State.RESUMED)
                .onEach(::selectTab)
                .launchIn(lifecycleScope)

            restorePurchasesBilling
                .purchasesFlow
                .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
                .onStart { runCatching { restorePurchasesBilling.start() } }
                .onEach { viewModelFeature.accept(DashboardFeature.Msg.UpdatePurchases(it)) }
                .launchIn(lifecycleScope)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Initial data is requested only on a fresh creation, not when the fragment is recreated
        // from saved state.
        if (savedInstanceState == null) {
            viewModelFeature.accept(DashboardFeature.Msg.GetInitialData)
        }
        // The review check runs before the first-launch flag is cleared, so the very first launch
        // never asks for a review; onboarding then appears only for users who are not logged in.
        if (!prefs.isFirstLaunch)
            showReviewIfNeed()
        if (prefs.isFirstLaunch) {
            eventsController.firstLaunch()
            prefs.isFirstLaunch = false
            if (!prefs.isLoggedIn)
                RegisterOnboardingBottomFragment().show(childFragmentManager, null)
        }
    }

    override fun onResume() {
        super.onResume()
        showSurveyIfNeed()
    }

    private fun showReviewIfNeed() {
        // A review is requested at most once per 7 days: 8 elapsed days (691,200,000 ms) exceed
        // 604,800,000 ms and proceed. The timestamp is saved when the request succeeds, before
        // launching, so a failed launch still counts as shown.
        if (System.currentTimeMillis() - prefs.reviewLastShowedTimestamp > TimeUnit.DAYS.toMillis(7)) {
            val request = reviewManager.requestReviewFlow()
            request.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    prefs.reviewLastShowedTimestamp = System.currentTimeMillis()
                    runCatching { reviewManager.launchReviewFlow(requireActivity(), task.result) }
                }
            }
        }
    }

    private fun showSurveyIfNeed() {
        // The survey shows on each resume until it is sent, once more than 20 hours (72,000,000
        // ms) have passed since surveyLastShowedTimestamp; this method does not update that
        // timestamp.
        if (!prefs.isSurveySent && System.currentTimeMillis() - prefs.surveyLastShowedTimestamp > TimeUnit.HOURS.toMillis(
                20
            )
        ) {
            SurveyDialogFragment().show(childFragmentManager, null)
        }
    }

    /**
     * Maps a bottom-navigation item id to its tab screen; any other id is ignored.
     */
    private fun selectTab(@IdRes itemId: Int) = when (itemId) {
        R.id.dashboard_item_catalog -> selectTab(catalogTab)
        R.id.dashboard_item_my_books -> selectTab(myBooksTab)
        R.id.dashboard_item_showcase -> selectTab(showcaseTab)
        R.id.dashboard_item_profile -> selectTab(profileTab)
        else -> {
        }
    }

    private fun selectTab(tab: FragmentScreen) {
        view?.hideKeyboard()
        // Tabs are hidden, not removed, so the visible child in the container is the current tab.
        val current = childFragmentManager.fragments.firstOrNull { it.isVisible && it.id == R.id.fl_dashboard_container }
        val new = childFragmentManager.findFragmentByTag(tab.screenKey)

        // Reselecting the tab that is already visible does nothing.
        if (current != null && new != null && current == new) {
            return
        }

        val transaction = childFragmentManager.beginTransaction()

        // A tab selected for the first time is added under its screenKey. Going catalog to profile
        // the first time adds profile and hides catalog; going back hides profile and shows the
        // existing catalog.
        if (new == null) {
            transaction.add(R.id.fl_dashboard_container, tab.createFragment(FragmentFactory()), tab.screenKey)
        }
        if (current != null) {
            transaction.hide(current)
        }
        if (new != null) {
            transaction.show(new)
            // The shown tab is allowed to reach RESUMED again.
            transaction.setMaxLifecycle(new, Lifecycle.State.RESUMED)
        }
        // Runs synchronously so the next selectTab sees the new visibility, and still runs after
        // state has been saved.
        transaction.commitNowAllowingStateLoss()
    }

    override fun onPopupClick(request: String) {
        eventsController.dynBannerClick()
        // Logs the banner click, then opens the request-books screen for the popup's request
        // string.
        router.navigateTo(screens.requestBooks(request))
    }

    override fun onBackPressed() {
        router.exit()
    }

    override fun renderState(state: Any) {
        // nothing
    }

    override fun handleNews(news: DashboardFeature.News) {
        // News other than ShowPopup and OpenBrowser is ignored.
        if (news is DashboardFeature.News.ShowPopup) {
            PopupFragment.create(news.popup).show(childFragmentManager, null)
        } else if (news is DashboardFeature.News.OpenBrowser) {
            openLink(requireContext(), news.link)
        }
    }

    companion object {
        private const val ARG_SUB_REQUEST = "arg_sub_id"
        /**
         * Creating the fragment here stores the sub request URL under ARG_SUB_REQUEST for the view
         * model's lazy construction.
         */
        fun create(subRequestUrl: String) = DashboardFragment().apply {
            arguments = bundleOf(
                ARG_SUB_REQUEST to subRequestUrl
            )
        }
    }
}
