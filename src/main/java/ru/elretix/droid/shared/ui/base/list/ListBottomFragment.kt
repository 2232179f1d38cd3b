/*
 * Shows a non-fullscreen bottom sheet listing ListItem rows and reports the tapped row to a host.
 * create packs the items and a request code into the arguments, and delegates read them back.
 * onViewCreated binds the recycler to an adapter filled with those items. A tap passes the request
 * code and position to the nearest Listener, then closes the sheet.
 */
package ru.elretix.droid.shared.ui.base.list

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.rerekt.rekukler.MultiBindingAdapter
import com.rerekt.rekukler.dsl.configure
import ru.elretix.droid.shared.R
import ru.elretix.droid.shared.databinding.FragmentListBottomBinding
import ru.elretix.droid.shared.list_delegates.listItem
import ru.elretix.droid.shared.ui.base.fragments.BaseBottomFragment
import ru.elretix.droid.shared.utils.ExtractorDelegate
import ru.elretix.droid.shared.utils.delegates.viewBinding

class ListBottomFragment : BaseBottomFragment() {

    override val layoutRes = R.layout.fragment_list_bottom
    override val fullscreen = false

    /**
     * Items come only from the ARG_ITEMS argument. A non-list value throws ClassCastException, and
     * element types are not checked here.
     */
    private val list: List<ListItem> by ExtractorDelegate { thisRef: Fragment ->
        val value = thisRef.arguments?.get(ARG_ITEMS)
        if (value != null && value !is List<*>) {
            throw ClassCastException("Property $ARG_ITEMS has different class type")
        }
        @Suppress("UNCHECKED_CAST")
        value as List<ListItem>
    }
    /**
     * A non-Int value throws ClassCastException, and the cast to Int also needs the argument to be
     * present.
     */
    private val requestCode: Int by ExtractorDelegate { thisRef: Fragment ->
        val value = thisRef.arguments?.get(ARG_REQUEST_CODE)
        if (value != null && value !is Int) {
            throw ClassCastException("Property $ARG_REQUEST_CODE has different class type")
        }
        value as Int
    }

    // Ищет Listener вверх по родительским фрагментам, затем в активити
    private val listener: Listener by ExtractorDelegate { thisRef: Fragment ->
        var parent = thisRef.parentFragment
        // Walks up ancestors until one implements Listener and stops once it reaches the top
        // fragment, which the safe cast below still tests. Example: with no parent fragment,
        // parent stays null, the loop breaks, and the activity is tried.
        while (parent !is Listener) {
            parent = parent?.parentFragment
            if (parent?.parentFragment == null) break
        }
        parent as? Listener
            ?: thisRef.activity as? Listener
            ?: throw IllegalStateException("Can't find suitable ${Listener::class.java.simpleName} for $thisRef")
    }

    private val viewBinding by viewBinding(FragmentListBottomBinding::bind)
    /**
     * Built on first use in initRecycler. Its items are set once from the arguments, and row
     * clicks go to onItemClick.
     */
    private val adapter by lazy {
        MultiBindingAdapter(listItem(::onItemClick)).apply {
            setItems(list)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecycler()
    }

    private fun initRecycler() {
        viewBinding.root.configure(adapter)
    }

    internal fun onItemClick(position: Int) {
        // The listener is notified before the sheet is dismissed.
        listener.onListItemClicked(requestCode, position)
        dismiss()
    }

    interface Listener {

        fun onListItemClicked(requestCode: Int, position: Int)
    }

    companion object {

        private const val ARG_ITEMS = "arg_items"
        private const val ARG_REQUEST_CODE = "arg_request_code"

        fun create(items: List<ListItem>, requestCode: Int): ListBottomFragment = ListBottomFragment().apply {
            arguments = bundleOf(
                ARG_ITEMS to items,
                ARG_REQUEST_CODE to requestCode
            )
        }
    }
}
