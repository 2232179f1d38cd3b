/*
 * Shows the about screen: the toolbar's back arrow leaves through the router, the report button
 * opens a help email with the stored user's email or null when no user is stored, and the
 * installed version name is shown. Router, prefs and binding are resolved lazily, on first use
 * after the view exists.
 */
package ru.elretix.droid.dashboard.about

import android.os.Bundle
import android.view.View
import com.github.terrakok.cicerone.Router
import org.koin.android.ext.android.inject
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.databinding.FragmentAboutBinding
import ru.elretix.droid.shared.system.storage.Prefs
import ru.elretix.droid.shared.ui.base.fragments.BaseFragment
import ru.elretix.droid.shared.utils.openHelpEmail
import ru.elretix.droid.shared.utils.delegates.viewBinding

class AboutFragment : BaseFragment(R.layout.fragment_about) {

    private val router: Router by inject()
    private val prefs: Prefs by inject()
    private val viewBinding: FragmentAboutBinding by viewBinding(FragmentAboutBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(viewBinding) {
            toolbar.setNavigationOnClickListener { onBackPressed() }
            btnReportProblem.setOnClickListener { openHelpEmail(prefs.user?.email) }
            // The version name is read from PackageManager for this app's own package; the safe
            // calls pass null into the format string instead of crashing on a null result.
            tvVersion.text = getString(R.string.app_version_single_line, requireContext().packageManager?.getPackageInfo(requireContext().packageName, 0)?.versionName)
        }
    }

    /**
     * Both the toolbar arrow and system back route here, so the router exits this screen.
     */
    override fun onBackPressed() {
        router.exit()
    }
}
