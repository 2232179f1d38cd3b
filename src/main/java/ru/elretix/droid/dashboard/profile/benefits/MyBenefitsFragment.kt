/*
 * Shows a list of sale items held in the feature's state and sends item taps to other screens
 * through the router. After the view is created, the fragment wires the toolbar and refresh
 * listeners and attaches the adapter to the recycler. Each rendered state then sets the loading,
 * error and empty views and gives the sales list to the adapter.
 */
package ru.elretix.droid.dashboard.profile.benefits

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import com.github.terrakok.cicerone.Router
import com.rerekt.rekukler.MultiBindingAdapter
import com.rerekt.rekukler.dsl.configure
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getViewModel
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.databinding.FragmentBenefitsBinding
import ru.elretix.droid.shared.Constants.TargetType
import ru.elretix.droid.shared.list_delegates.sale
import ru.elretix.droid.shared.system.analysis.AnalysisEventsController
import ru.elretix.droid.shared.ui.base.fragments.ElmFragment
import ru.elretix.droid.shared.utils.delegates.viewBinding
import ru.elretix.droid.shared.utils.dividers.applyRegularVerticalDecoration

class MyBenefitsFragment : ElmFragment<MyBenefitsFeature.State, Any>(R.layout.fragment_benefits) {

    private val router: Router by inject()

    /**
     * Built on first access, under a lock, from the fragment's view-model store, with no qualifier
     * or parameters.
     */
    override val viewModelFeature: MyBenefitsFeature by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getViewModel(null, MyBenefitsFeature::class, null)
    }

    private val analysisEventsController: AnalysisEventsController by inject()

    private val viewBinding: FragmentBenefitsBinding by viewBinding(FragmentBenefitsBinding::bind)

    /**
     * Made once for each fragment instance, so it keeps its items while the view is rebuilt.
     */
    private val salesAdapter = MultiBindingAdapter(
        sale(::onSaleClick)
    )

    /**
     * Author opens the author screen, and five grouping types share the group screen. Audiobook
     * logs the toolbar title before opening the book. Subscription ignores the id, and any other
     * type does nothing.
     */
    fun onSaleClick(type: TargetType, id: Int) = when (type) {
        TargetType.Author -> router.navigateTo(screens.author(id))
        TargetType.Category,
        TargetType.Genre,
        TargetType.Selection,
        TargetType.Series,
        TargetType.Group -> router.navigateTo(screens.group(id))
        TargetType.Audiobook -> {
            // Reading the binding here needs a live view, which holds while a list tap is being
            // handled.
            analysisEventsController.bookClickPrepage(viewBinding.toolbar.title.toString())
            router.navigateTo(screens.book(id, false, false, TargetType.Audiobook))

        }
        TargetType.Subscription -> router.navigateTo(screens.subscription())
        else -> {}
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setOnClickListeners()
        initRecycler()
    }

    override fun handleNews(news: Any) {}

    override fun onBackPressed() {
        router.exit()
    }

    private fun initRecycler() {
        viewBinding.rvBenefits.configure(salesAdapter) {
            applyRegularVerticalDecoration()
        }
    }

    private fun setOnClickListeners() = with(viewBinding) {
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // Sending Init again asks the feature to reload after an error.
        stateError.setOnRefreshListener {
            viewModelFeature.accept(MyBenefitsFeature.Msg.Init)
        }
    }

    override fun renderState(state: MyBenefitsFeature.State) {
        // Each flag is set on its own, so the state alone decides which views show together.
        viewBinding.viewLoading.isVisible = state.isLoading
        viewBinding.stateError.isVisible = state.isErrorVisible
        viewBinding.tvEmpty.isVisible = state.isEmpty
        salesAdapter.setItems(state.sales)
    }
}
