/*
 * Screen where the user turns six notification flags, for push and email, on or off, driven by
 * NotificationSettingsFeature in an ELM loop. The feature sends states to renderState, which shows
 * the error and loading views and, when a config is present, copies its flags into the switches.
 * Switch listeners are removed while the switches are written, so only user toggles send a save.
 * Each toggle sends all six current values at once. A refresh on the error view asks for the
 * config again, and save failures arrive as news and are shown as a message.
 */
package ru.elretix.droid.dashboard.profile.notifications

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import com.github.terrakok.cicerone.Router
import kotlin.LazyThreadSafetyMode
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getViewModel
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.databinding.FragmentNotificationSettingsBinding
import ru.elretix.droid.shared.entity.UserConfig
import ru.elretix.droid.shared.ui.base.fragments.ElmFragment
import ru.elretix.droid.shared.utils.delegates.viewBinding

class NotificationSettingsFragment :
    ElmFragment<NotificationSettingsFeature.State, NotificationSettingsFeature.News>(R.layout.fragment_notification_settings) {

    /**
     * Resolved from Koin's view-model store on first access and reused after that.
     */
    override val viewModelFeature: NotificationSettingsFeature by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getViewModel(clazz = NotificationSettingsFeature::class)
    }

    private val router: Router by inject()
    private val viewBinding: FragmentNotificationSettingsBinding by viewBinding(FragmentNotificationSettingsBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setOnClickListeners()
    }

    private fun setOnClickListeners() = with(viewBinding) {
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // Asks for the config again; once it loads, renderState fills in the switches.
        stateError.setOnRefreshListener { viewModelFeature.accept(NotificationSettingsFeature.Msg.GetConfig) }
    }

    /**
     * Sends a full snapshot of all six flags, not just the one that changed. The argument order
     * must match SaveChanges: push system, groups, promos, then email system, groups, promos.
     */
    private fun onSwitchChanged() = with(viewBinding) {
        viewModelFeature.accept(
            NotificationSettingsFeature.Msg.SaveChanges(
                switchPushSystem.isChecked,
                switchPushGroups.isChecked,
                switchPushPromos.isChecked,
                switchEmailSystem.isChecked,
                switchEmailGroups.isChecked,
                switchEmailPromos.isChecked
            )
        )
    }

    /**
     * Runs for every state, so any state with a non-null config writes the switches back to that
     * config's values.
     */
    override fun renderState(state: NotificationSettingsFeature.State): Unit = with(viewBinding) {
        stateError.isVisible = state.isErrorVisible
        viewLoading.isVisible = state.isLoading

        state.config?.let { renderConfig(it) }
    }

    private fun renderConfig(config: UserConfig) = with(viewBinding) {
        // Listeners are detached so that setting the switches does not trigger a save
        disableListeners()

        // A null flag counts as enabled: for example, pushes_promo_enable = null shows the switch
        // on.
        switchPushSystem.isChecked = config.pushes_system_enable ?: true
        switchPushGroups.isChecked = config.pushes_groups_enable ?: true
        switchPushPromos.isChecked = config.pushes_promo_enable ?: true

        switchEmailSystem.isChecked = config.email_system_enable ?: true
        switchEmailGroups.isChecked = config.email_groups_enable ?: true
        switchEmailPromos.isChecked = config.email_promo_enable ?: true

        enableListeners()
    }

    private fun disableListeners() = with(viewBinding) {
        switchPushSystem.setOnCheckedChangeListener { _, _ -> }
        switchPushGroups.setOnCheckedChangeListener { _, _ -> }
        switchPushPromos.setOnCheckedChangeListener { _, _ -> }

        switchEmailSystem.setOnCheckedChangeListener { _, _ -> }
        switchEmailGroups.setOnCheckedChangeListener { _, _ -> }
        switchEmailPromos.setOnCheckedChangeListener { _, _ -> }
    }

    /**
     * Switch listeners are attached only here, so the switches send no saves until the first
     * config has been rendered.
     */
    private fun enableListeners() = with(viewBinding) {
        switchPushSystem.setOnCheckedChangeListener { _, _ -> onSwitchChanged() }
        switchPushGroups.setOnCheckedChangeListener { _, _ -> onSwitchChanged() }
        switchPushPromos.setOnCheckedChangeListener { _, _ -> onSwitchChanged() }

        switchEmailSystem.setOnCheckedChangeListener { _, _ -> onSwitchChanged() }
        switchEmailGroups.setOnCheckedChangeListener { _, _ -> onSwitchChanged() }
        switchEmailPromos.setOnCheckedChangeListener { _, _ -> onSwitchChanged() }
    }

    /**
     * Only SaveFailure is handled; it shows the message, and the switches keep whatever was last
     * rendered or set by the user.
     */
    override fun handleNews(news: NotificationSettingsFeature.News) {
        when (news) {
            is NotificationSettingsFeature.News.SaveFailure -> {
                showMessage(news.message)
            }
        }
    }

    /**
     * Both the toolbar arrow and the system back action leave this screen through the Cicerone
     * router.
     */
    override fun onBackPressed() {
        router.exit()
    }
}
