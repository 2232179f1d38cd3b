/*
 * Password change screen. The two fields are checked locally by validatePasswords, and only a
 * valid pair reaches ChangePasswordFeature, as Msg.ChangePassword. The feature's State drives the
 * save button and the loader. Its News either shows an error or confirms success and leaves
 * through the router.
 */
package ru.elretix.droid.dashboard.profile.change_pass

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import com.github.terrakok.cicerone.Router
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.elretix.droid.auth.utils.ValidationSuccess
import ru.elretix.droid.auth.utils.showValidationText
import ru.elretix.droid.auth.utils.validatePasswords
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.databinding.FragmentChangePasswordBinding
import ru.elretix.droid.shared.ui.base.fragments.ElmFragment
import ru.elretix.droid.shared.utils.delegates.viewBinding
import ru.elretix.droid.shared.utils.getText

/**
 * New password entered twice; it is sent only when both entries match, else the repeat field
 * shows the mismatch.
 */
class ChangePasswordFragment :
    ElmFragment<ChangePasswordFeature.State, ChangePasswordFeature.News>(R.layout.fragment_change_password) {

    override val viewModelFeature: ChangePasswordFeature by viewModel()
    private val viewBinding by viewBinding(FragmentChangePasswordBinding::bind)
    private val router: Router by inject()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(viewBinding) {
            toolbar.setNavigationOnClickListener { onBackPressed() }
            btnSave.setOnClickListener {
                // Validation runs on every tap. Its result is shown on the repeat field before the
                // check, so a bad pair is reported without any request being made.
                val result = validatePasswords(tilPassword.getText(), tilRepeatPassword.getText())
                tilRepeatPassword.showValidationText(result)
                if (result is ValidationSuccess) {
                    // Only the first field is sent, which after a successful check equals the
                    // repeat.
                    viewModelFeature.accept(ChangePasswordFeature.Msg.ChangePassword(tilPassword.getText()))
                }
            }
        }
    }

    override fun renderState(state: ChangePasswordFeature.State) = with(viewBinding) {
        // The button is disabled while loading, so another tap cannot send a second request while
        // one is in flight.
        btnSave.isEnabled = !state.isLoading
        viewLoading.isVisible = state.isLoading
    }

    override fun handleNews(news: ChangePasswordFeature.News) {
        when (news) {
            is ChangePasswordFeature.News.Failure -> showMessage(news.message)
            // The confirmation message is shown first, then the router closes the screen.
            ChangePasswordFeature.News.PasswordChanged -> {
                showMessage(R.string.password_changed)
                onBackPressed()
            }
        }
    }

    override fun onBackPressed() {
        router.exit()
    }
}
