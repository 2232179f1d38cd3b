/*
 * A bottom sheet for picking filters. It reads the starting selection from its arguments and
 * passes it to GroupFilterFeature as a Koin parameter. It renders the state's item list and sends
 * item taps and reset to the feature as messages. When it is dismissed, it reports the state's
 * selectedFilters to the nearest FiltersSelectedListener, looked up among parent fragments and
 * then the activity. It ignores news.
 */
package ru.elretix.droid.dashboard.group.filters

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.rerekt.rekukler.MultiBindingAdapter
import com.rerekt.rekukler.dsl.configure
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.databinding.FragmentGroupFilterBottomBinding
import ru.elretix.droid.dashboard.group.filters.GroupFilterFeature.Msg
import ru.elretix.droid.shared.entity.Filter
import ru.elretix.droid.shared.list_delegates.filterEntity
import ru.elretix.droid.shared.list_delegates.filterTitle
import ru.elretix.droid.shared.ui.base.fragments.ElmBottomFragment
import ru.elretix.droid.shared.utils.ExtractorDelegate
import ru.elretix.droid.shared.utils.delegates.viewBinding

class GroupFilterBottomFragment : ElmBottomFragment<GroupFilterFeature.State, GroupFilterFeature.News>() {

    override val layoutRes = R.layout.fragment_group_filter_bottom

    @Suppress("UNCHECKED_CAST")
    private val selectedFilters: List<Filter> by ExtractorDelegate { thisRef: Fragment ->
        val value: Any? = thisRef.arguments?.get(ARG_SELECTED_FILTERS)
        // Only a value that exists and is not a List is rejected here. The element type is not
        // checked, so the cast relies on the list having been stored by create.
        if (value != null && value !is List<*>) {
            throw ClassCastException("Property $ARG_SELECTED_FILTERS has different class type")
        }
        value as List<Filter>
    }

    // Looks up the listener among the parent fragments first, then falls back to the activity
    private val listener: FiltersSelectedListener by ExtractorDelegate { thisRef: Fragment ->
        var parent: Fragment? = thisRef.parentFragment
        // The loop climbs until an ancestor implements the listener or the top of the chain is
        // reached and parent becomes null.
        while (parent !is FiltersSelectedListener && parent != null) {
            parent = parent.parentFragment
        }
        parent as? FiltersSelectedListener
            ?: thisRef.activity as? FiltersSelectedListener
            ?: throw IllegalStateException(
                "Can't find suitable ${FiltersSelectedListener::class.java.simpleName} for $thisRef"
            )
    }

    /**
     * The feature is created on first access, with the selection from the arguments as its
     * parameter.
     */
    override val viewModelFeature: GroupFilterFeature by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getViewModel(null, GroupFilterFeature::class) { parametersOf(selectedFilters) }
    }

    private val viewBinding by viewBinding(FragmentGroupFilterBottomBinding::bind)
    /**
     * The click lambda reads viewModelFeature only when an item is tapped, not while the adapter
     * is being built.
     */
    private val adapter = MultiBindingAdapter(
        filterTitle(),
        filterEntity { filter -> viewModelFeature.accept(Msg.OnFilterSelect(filter)) }
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecycler()
        setOnClickListeners()
    }

    private fun setOnClickListeners() = with(viewBinding) {
        btnClose.setOnClickListener { dismiss() }
        // Reset is sent before dismiss, because onDismiss reports whatever selectedFilters the
        // state holds at that moment.
        btnReset.setOnClickListener {
            viewModelFeature.accept(Msg.Reset)
            dismiss()
        }
    }

    private fun initRecycler() = with(viewBinding.rvFilters) {
        configure(this@GroupFilterBottomFragment.adapter)
        // Without an item animator, the list re-set on every state render is redrawn without
        // change animations.
        itemAnimator = null
    }

    override fun renderState(state: GroupFilterFeature.State) {
        adapter.setItems(state.filters)
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The non-null assertion requires the feature state to already hold a value when the sheet
        // closes. Both buttons end up here through dismiss.
        listener.onFiltersSelected(viewModelFeature.getState().value!!.selectedFilters)
        super.onDismiss(dialog)
    }

    override fun handleNews(news: GroupFilterFeature.News) = Unit

    companion object {

        private const val ARG_SELECTED_FILTERS = "arg_selected_filters"

        /**
         * This sets ARG_SELECTED_FILTERS, which the selectedFilters delegate reads.
         */
        fun create(selectedFilters: List<Filter>): GroupFilterBottomFragment {
            return GroupFilterBottomFragment().apply {
                arguments = bundleOf(ARG_SELECTED_FILTERS to selectedFilters)
            }
        }
    }

    /**
     * The host receives the final selection here, once for each time the sheet is dismissed.
     */
    interface FiltersSelectedListener {
        fun onFiltersSelected(filters: List<Filter>)
    }
}
