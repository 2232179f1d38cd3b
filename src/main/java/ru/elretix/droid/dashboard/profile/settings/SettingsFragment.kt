/*
 * Settings screen that connects its buttons to router navigation, confirmation dialogs and a
 * purchase-restore billing helper, and draws state from an Elm-style view model. Clicks either
 * navigate through the injected Router or send Msg values such as DeleteAccount and Logout to
 * viewModelFeature, which answers through renderState and handleNews. Restoring purchases goes
 * through RestorePurchasesBilling: its error flow is shown as a message, and each purchase
 * emission is forwarded as Msg.Restore. A restore can also be requested at creation through
 * create(true), and that request is consumed on the first resume.
 */
package ru.elretix.droid.dashboard.profile.settings

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import com.github.terrakok.cicerone.Router
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.flow.collect
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getViewModel
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.databinding.FragmentSettingsBinding
import ru.elretix.droid.dashboard.profile.restore_purchases.RestorePurchasesBilling
import ru.elretix.droid.shared.ui.base.activity.BaseActivity
import ru.elretix.droid.shared.ui.base.fragments.ElmFragment
import ru.elretix.droid.shared.utils.delegates.viewBinding
import ru.elretix.droid.shared.utils.openHelpEmail
import ru.elretix.droid.shared.utils.openLink

class SettingsFragment : ElmFragment<SettingsFeature.State, SettingsFeature.News>(R.layout.fragment_settings) {

    companion object {
        /**
         * Bundle key under which create stores the restore flag that checkArguments later reads.
         */
        private const val ARG_RESTORE = "arg_restore"

        fun create(restorePurchases: Boolean) = SettingsFragment().apply {
            arguments = bundleOf(ARG_RESTORE to restorePurchases)
        }
    }

    private val viewBinding by viewBinding(FragmentSettingsBinding::bind)
    /**
     * Resolved through Koin's getViewModel with this fragment as the ViewModelStoreOwner, so it is
     * scoped to the fragment and built once under a synchronized lazy.
     */
    override val viewModelFeature by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        (this@SettingsFragment as ViewModelStoreOwner).getViewModel<SettingsFeature>()
    }

    private val router by inject<Router>()
    /**
     * Computed lazily because requireContext only works once the fragment is attached; a null
     * package info leaves the name null.
     */
    private val versionName by lazy {
        val packageInfo = requireContext().packageManager?.getPackageInfo(requireContext().packageName, 0)
        packageInfo?.versionName
    }

    /**
     * Lazy because requireActivity only works once the fragment is attached, which is true by the
     * time a resumed coroutine or a click first touches it.
     */
    private val restorePurchasesBilling by lazy { RestorePurchasesBilling.create(requireActivity()) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setOnClickListeners()
        with(viewBinding) {
            tvVersion.text = getString(R.string.app_version, versionName)
        }
    }

    init {
        // These coroutines are launched from the constructor but start only when the lifecycle
        // reaches RESUMED, and they suspend whenever it is not resumed, so emissions are handled
        // only while the screen is resumed.
        lifecycleScope.launchWhenResumed {
            restorePurchasesBilling.errorFlow.collect { showMessage(it) }
        }
        lifecycleScope.launchWhenResumed {
            // Only the second element of each emitted pair is passed to the view model.
            restorePurchasesBilling.purchasesFlow.collect { dataToSend ->
                viewModelFeature.accept(SettingsFeature.Msg.Restore(dataToSend.second))
            }
        }
        lifecycleScope.launchWhenResumed {
            checkArguments()
        }
    }

    // The restore flag is removed after reading so it is handled only once.
    private fun checkArguments(): Unit = with(arguments) {
        // Missing arguments end the call here, and a missing key reads as false. For example,
        // create(true) starts a restore on the first resume, but later resumes find the key
        // removed and do nothing.
        val withRestore = this?.getBoolean(ARG_RESTORE) ?: return
        arguments?.remove(ARG_RESTORE)

        if (withRestore) restorePurchases()
    }

    private fun restorePurchases() {
        restorePurchasesBilling.start()
    }

    private fun setOnClickListeners() = with(viewBinding) {
        toolbar.setNavigationOnClickListener { onBackPressed() }
        btnEditProfile.setOnClickListener { router.navigateTo(screens.editProfile()) }
        btnChangePassword.setOnClickListener { router.navigateTo(screens.changePassword()) }
        btnNotifications.setOnClickListener { router.navigateTo(screens.notificationSettings()) }
        btnRestorePurchases.setOnClickListener { restorePurchases() }
        btnDeleteAccount.setOnClickListener { onDeleteAccount() }
        btnExit.setOnClickListener { onExitClicked() }
        btnAboutApp.setOnClickListener { router.navigateTo(screens.about()) }
        // The email comes from the view-model state at the moment of the click, so it reflects the
        // latest state.
        btnReportProblem.setOnClickListener { openHelpEmail(viewModelFeature.getState().value.email) }
        btnPolicy.setOnClickListener { openPolicy() }
    }

    /**
     * Account deletion is sent only from the positive button; the negative button just closes the
     * dialog.
     */
    private fun onDeleteAccount() {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.warning)
            .setMessage(R.string.are_you_sure_to_delete_account)
            .setPositiveButton(R.string.yes) { _, _ ->
                viewModelFeature.accept(SettingsFeature.Msg.DeleteAccount)
            }
            .setNegativeButton(R.string.no) { _, _ -> }
            .show()
    }

    /**
     * Logout is sent only after confirmation, and its result comes back as LogoutSuccess in
     * handleNews.
     */
    private fun onExitClicked() {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(getString(R.string.sure_want_to_exit))
            .setPositiveButton(R.string.yes) { _, _ ->
                viewModelFeature.accept(SettingsFeature.Msg.Logout)
            }
            .setNegativeButton(R.string.no) { _, _ -> }
            .show()
    }

    private fun openPolicy() {
        val link = "https://books-app.example/confidential"
        openLink(requireContext(), link)
    }

    override fun onBackPressed() {
        router.exit()
    }

    override fun renderState(state: SettingsFeature.State) = with(viewBinding) {
        // The loading overlay is set on every render, while the login-dependent buttons are
        // handled inside diffState.
        viewLoading.isVisible = state.isLoading
        diffState(state) {
            // Edit profile, change password, delete account and exit are visible only when the
            // user is logged in.
            ifChanged(SettingsFeature.State::isLoggedIn) { isLoggedIn ->
                listOf(
                    btnEditProfile,
                    btnChangePassword,
                    btnDeleteAccount,
                    btnExit
                ).forEach { it.isVisible = isLoggedIn }
            }
        }
    }

    override fun handleNews(news: SettingsFeature.News) {
        when (news) {
            is SettingsFeature.News.Failure -> showMessage(news.message)
            is SettingsFeature.News.LogoutSuccess -> {
                (activity as? BaseActivity)?.restart()
            }
            is SettingsFeature.News.RestoreSuccess -> showMessage(R.string.purchases_recovered)
        }
    }

}
