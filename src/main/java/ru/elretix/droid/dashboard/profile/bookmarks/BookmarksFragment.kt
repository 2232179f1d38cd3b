/*
 * Shows a bookmarks screen with two tabs: a ViewPager2 creates each page on demand, and a
 * TabLayoutMediator labels the tabs using the same position index. Both the toolbar arrow and the
 * back press call exit on the injected Cicerone router.
 */
package ru.elretix.droid.dashboard.profile.bookmarks

import android.os.Bundle
import android.view.View
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.github.terrakok.cicerone.Router
import com.google.android.material.tabs.TabLayoutMediator
import org.koin.android.ext.android.inject
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.databinding.FragmentBookmarksBinding
import ru.elretix.droid.dashboard.profile.bookmarks.page.audio.AudioBookmarksPageFragment
import ru.elretix.droid.dashboard.profile.bookmarks.page.epub.EpubBookmarksPageFragment
import ru.elretix.droid.shared.ui.base.fragments.BaseFragment
import ru.elretix.droid.shared.utils.delegates.viewBinding

class BookmarksFragment : BaseFragment(R.layout.fragment_bookmarks) {

    private val router by inject<Router>()

    private val viewBinding by viewBinding(FragmentBookmarksBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        initPager()

        viewBinding.toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
    }

    private fun initPager() {
        viewBinding.apply {
            // Passing this fragment ties the pages to its child fragment manager and lifecycle.
            vpBookmarks.adapter = object : FragmentStateAdapter(this@BookmarksFragment) {
                // Position 0 gives the epub page, and every other position (only 1, given the
                // count) gives the audio page.
                override fun createFragment(position: Int): androidx.fragment.app.Fragment =
                    if (position == 0) EpubBookmarksPageFragment() else AudioBookmarksPageFragment()

                override fun getItemCount() = 2
            }

            // Tab titles follow the same index mapping as createFragment, so the two must be
            // changed together.
            TabLayoutMediator(tlContent, vpBookmarks) { tab, position ->
                tab.text =
                    getString(if (position == 0) R.string.text_books else R.string.audio)
            }.attach()
        }
    }

    override fun onBackPressed() {
        router.exit()
    }
}
