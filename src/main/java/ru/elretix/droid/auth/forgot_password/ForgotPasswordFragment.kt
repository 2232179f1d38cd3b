/*
 * Runs the password-recovery screen. Each edit of the email field is checked with validateEmail,
 * and the result is shown as the field's error. The restore button sends the field's text to the
 * feature as a Recover message. renderState reflects the loading flag on the controls, and
 * handleNews shows messages or leaves the screen through the router.
 */
package ru.elretix.droid.auth.forgot_password

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.core.view.isVisible
import com.github.terrakok.cicerone.Router
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.elretix.droid.auth.R
import ru.elretix.droid.auth.databinding.FragmentForgotPasswordBinding
import ru.elretix.droid.auth.utils.ValidationFailed
import ru.elretix.droid.auth.utils.ValidationResult
import ru.elretix.droid.auth.utils.validateEmail
import ru.elretix.droid.shared.ui.base.fragments.ElmFragment
import ru.elretix.droid.shared.utils.delegates.viewBinding
import ru.elretix.droid.shared.utils.getText

class ForgotPasswordFragment :
    ElmFragment<ForgotPasswordFeature.State, ForgotPasswordFeature.News>(R.layout.fragment_forgot_password) {

    /**
     * Resolved through Koin's viewModel delegate. The module registers the feature as a factory
     * built from the auth repository and the error handler.
     */
    override val viewModelFeature: ForgotPasswordFeature by viewModel()
    private val viewBinding by viewBinding(FragmentForgotPasswordBinding::bind)
    private val router: Router by inject()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        viewBinding.apply {
            // Validation runs after every change, including clearing the field, so the error
            // follows the text as it is typed.
            tilForgotPasswordEmail.editText?.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    s?.toString()?.let {
                        showValidationText(validateEmail(it))
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
            btnRestore.setOnClickListener {
                viewModelFeature.accept(ForgotPasswordFeature.Msg.Recover(viewBinding.tilForgotPasswordEmail.getText()))
            }
            toolbar.setNavigationOnClickListener { onBackPressed() }
        }
    }

    override fun renderState(state: ForgotPasswordFeature.State) {
        viewBinding.apply {
            // One flag drives three views. While isLoading is true, the button and the field are
            // disabled and the loading view is shown.
            btnRestore.isEnabled = !state.isLoading
            tilForgotPasswordEmail.isEnabled = !state.isLoading
            viewLoading.isVisible = state.isLoading
        }
    }

    override fun handleNews(news: ForgotPasswordFeature.News) {
        when (news) {
            is ForgotPasswordFeature.News.Failure -> showMessage(news.message)
            is ForgotPasswordFeature.News.RecoverSuccess -> {
                // The router exits first, and the success message is shown after that.
                onBackPressed()
                showMessage(R.string.recover_success)
            }
        }
    }

    private fun showValidationText(validationResult: ValidationResult) {
        // A passing result gives an empty error string and turns the error off, which clears any
        // earlier message. A ValidationFailed result shows the string for its errorResId.
        val errorText = if (validationResult is ValidationFailed) {
            getString(validationResult.errorResId)
        } else ""
        with(viewBinding.tilForgotPasswordEmail) {
            error = errorText
            isErrorEnabled = validationResult is ValidationFailed
        }
    }

    override fun onBackPressed() {
        router.exit()
    }
}
