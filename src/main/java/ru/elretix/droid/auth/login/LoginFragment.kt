/*
 * Runs the email login screen: on every text change it checks both fields and turns the sign-in
 * and sign-up buttons on or off. Button clicks read the fields and send sign-in or sign-up
 * messages to the login feature, while other taps go through the navigation router. The feature
 * sends back state and one-off news. State only controls the loading overlay. News can show an
 * error, replace the navigation stack after a successful login, or ask whether to save the user,
 * and that question is only asked when biometrics are available.
 */
package ru.elretix.droid.auth.login

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.biometric.BiometricManager
import androidx.lifecycle.ViewModelStoreOwner
import com.github.terrakok.cicerone.Router
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlin.LazyThreadSafetyMode
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getViewModel
import ru.elretix.droid.auth.R
import ru.elretix.droid.auth.databinding.FragmentLoginEmailBinding
import ru.elretix.droid.auth.login.LoginFeature.Msg
import ru.elretix.droid.auth.login.LoginFeature.News
import ru.elretix.droid.auth.login.LoginFeature.State
import ru.elretix.droid.auth.utils.ValidationSuccess
import ru.elretix.droid.auth.utils.isCapable
import ru.elretix.droid.auth.utils.showValidationText
import ru.elretix.droid.auth.utils.validateEmail
import ru.elretix.droid.shared.ui.base.fragments.ElmFragment
import ru.elretix.droid.shared.utils.delegates.viewBinding
import ru.elretix.droid.shared.utils.getText

/**
 * State drives renderState and News drives handleNews, both coming from the feature declared
 * below.
 */
class LoginFragment : ElmFragment<LoginFeature.State, LoginFeature.News>(R.layout.fragment_login_email) {

    /**
     * The ViewModel is looked up with this fragment as the store owner, so it comes from the
     * fragment's ViewModelStore and survives configuration changes, not a fresh factory call each
     * time.
     */
    override val viewModelFeature: LoginFeature by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        val owner: ViewModelStoreOwner = this
        owner.getViewModel(null, LoginFeature::class, null)
    }
    private val router by inject<Router>()
    private val viewBinding by viewBinding(FragmentLoginEmailBinding::bind)
    /**
     * Lazy because requireContext throws until the fragment is attached, so this is first read
     * when the alert is needed.
     */
    private val biometricManager by lazy { BiometricManager.from(requireContext()) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setOnClickListeners()
    }

    private fun setOnClickListeners() = with(viewBinding) {
        // Run once before any typing so the buttons start in the right state, for example disabled
        // while both fields are empty.
        validateFields()
        tilEmail.editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Only the email field shows inline validation text; the password is checked
                // solely for blankness in validateFields.
                s?.toString()?.let { text -> tilEmail.showValidationText(validateEmail(text)) }
                validateFields()
            }
        })
        tilPassword.editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                validateFields()
            }
        })
        btnSignIn.setOnClickListener {
            // The field text is read at click time, so the message carries whatever is currently
            // typed.
            val email = tilEmail.getText()
            val password = tilPassword.getText()
            viewModelFeature.accept(Msg.SignIn(email, password))
        }
        btnSignUp.setOnClickListener {
            val email = tilEmail.getText()
            val password = tilPassword.getText()
            viewModelFeature.accept(Msg.SignUp(email, password))
        }
        btnForgotPassword.setOnClickListener {
            router.navigateTo(screens.forgotPassword())
        }
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        btnForgotPassword.setOnClickListener {
            router.navigateTo(screens.forgotPassword())
        }
    }

    private fun validateFields() = with(viewBinding) {
        val email = validateEmail(tilEmail.getText())
        // Example: a valid email with password "   " gives isNotBlank false, so both buttons stay
        // disabled.
        val enabled = (email is ValidationSuccess) && tilPassword.getText().isNotBlank()
        btnSignIn.isEnabled = enabled
        btnSignUp.isEnabled = enabled
    }

    override fun renderState(state: State) = with(viewBinding) {
        viewLoading.visibility = if (state.isLoading) View.VISIBLE else View.GONE
    }

    override fun handleNews(news: News) {
        when (news) {
            is News.Failure -> showMessage(news.message)
            is News.LoginSuccess -> {
                // newRootScreen resets the navigation stack, so pressing back after login cannot
                // return to this screen.
                router.newRootScreen(screens.splash())
                showMessage(R.string.auth_success)
            }
            News.ShowSaveUserAlert -> showSaveUserAlert()
        }
    }

    private fun showSaveUserAlert() {
        // Without biometric capability no dialog is shown, and the feature gets the same reply as
        // a "no" so its flow can continue.
        if (!biometricManager.isCapable()) {
            viewModelFeature.accept(Msg.OnDontSaveUser)
            return
        }
        MaterialAlertDialogBuilder(requireContext())
            .setMessage(R.string.save_user_message)
            .setPositiveButton(R.string.yes) { _, _ -> viewModelFeature.accept(Msg.SaveUser) }
            .setNegativeButton(R.string.no) { _, _ -> viewModelFeature.accept(Msg.OnDontSaveUser) }
            .show()
    }

    override fun onBackPressed() {
        // Back, from the toolbar or the system, leaves through the router, keeping navigation in
        // the router's stack.
        router.exit()
    }
}
