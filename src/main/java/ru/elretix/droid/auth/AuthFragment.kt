/*
 * Offers sign-in through Google, through the email login screen, or by choosing a saved account
 * after biometric authentication, and hands each outcome to AuthFeature as a message. Google
 * sign-in uses an activity result launcher registered in onAttach. It is launched from a button,
 * or once on view creation when create set the flag. A successful biometric prompt opens a dialog
 * built from the feature's current saved users, and picking an entry sends SignInSaved.
 * renderState toggles the loading view and shows the biometric button only when saved users exist
 * and the device is capable, while handleNews reports failures or moves to a new root screen on
 * login success.
 */
package ru.elretix.droid.auth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.activity.result.ActivityResultLauncher
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelStoreOwner

import com.facebook.CallbackManager
import com.github.terrakok.cicerone.Router
import com.github.terrakok.cicerone.androidx.FragmentScreen
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getViewModel

import ru.elretix.droid.auth.AuthFeature.Msg
import ru.elretix.droid.auth.AuthFeature.News
import ru.elretix.droid.auth.AuthFeature.State
import ru.elretix.droid.auth.databinding.FragmentAuthBinding
import ru.elretix.droid.auth.login.LoginFragment
import ru.elretix.droid.auth.utils.getGoogleAuthContract
import ru.elretix.droid.auth.utils.isCapable
import ru.elretix.droid.shared.ui.base.fragments.ElmFragment
import ru.elretix.droid.shared.utils.delegates.viewBinding

internal class AuthFragment : ElmFragment<State, News>(R.layout.fragment_auth) {

    private val viewBinding by viewBinding(FragmentAuthBinding::bind)
    /**
     * Resolved lazily through Koin against this fragment's ViewModelStore, so the same instance is
     * returned until that store is cleared, including across configuration changes.
     */
    override val viewModelFeature: AuthFeature by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        (this as ViewModelStoreOwner).getViewModel(null, AuthFeature::class, null)
    }
    /**
     * Stays null until onAttach registers it, and launchGoogleLogin does nothing while it is null.
     */
    private var googleAuthContractLauncher: ActivityResultLauncher<Intent>? = null

    private val router by inject<Router>()
    /**
     * Lazy because requireContext throws before the fragment is attached, so first access must
     * come after onAttach.
     */
    internal val biometricManager by lazy {
        BiometricManager.from(
            requireContext()
        )
    }
    private val biometricExecutor by lazy {
        ContextCompat.getMainExecutor(requireContext())
    }

    private val prompt by lazy {
        getBiometricPrompt()
    }

    private val signInClient by inject<GoogleSignInClient>()
    /**
     * Receives the activity results that onActivityResult forwards.
     */
    private val callbackManager = CallbackManager.Factory.create()

    companion object {
        private const val ARG_TO_GOOGLE_LOGIN = "arg_to_google_login"
        // Stores the flag in arguments, where handleArguments reads it once the view exists.
        fun create(toGoogleLogin: Boolean) = AuthFragment().apply {
            arguments = bundleOf(ARG_TO_GOOGLE_LOGIN to toGoogleLogin)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registering here puts the launcher in place before the fragment starts, which the
        // Activity Result API requires.
        googleAuthContractLauncher = registerForActivityResult(
            getGoogleAuthContract(),
            ::handleGoogleAuthResult
        )
    }

    private fun handleGoogleAuthResult(result: GoogleSignInResult?) {
        // Both the ID token and the server auth code must be non-empty. For example, a successful
        // result with no serverAuthCode still shows the unknown-error message, and the non-null
        // assertions below depend on this check.
        if (result != null && result.isSuccess && !result.signInAccount?.idToken.isNullOrEmpty() && !result.signInAccount?.serverAuthCode.isNullOrEmpty()) {

            val msg = Msg.SignInGoogle(
                result.signInAccount!!.idToken!!,
                result.signInAccount!!.serverAuthCode!!
            )
            viewModelFeature.accept(msg)
        } else {
            showMessage(getString(R.string.unknown_error))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setOnClickListeners()
        handleArguments()
    }

    private fun handleArguments() {
        arguments?.let {
            if (it.getBoolean(ARG_TO_GOOGLE_LOGIN)) {
                launchGoogleLogin()
            }
            // Arguments survive view recreation, so without this removal returning to this screen
            // would launch Google sign-in again.
            arguments?.remove(ARG_TO_GOOGLE_LOGIN)
        }
    }

    private fun setOnClickListeners() {
        viewBinding.apply {
            btnGoogle.setOnClickListener {
                launchGoogleLogin()
            }
            btnEmail.setOnClickListener {
                router.navigateTo(FragmentScreen { LoginFragment() })
            }
            btnFaceId.setOnClickListener {
                onFaceIdClick()
            }
            btnClose.setOnClickListener {
                onBackPressed()
            }
        }
    }

    private fun launchGoogleLogin() {
        googleAuthContractLauncher?.launch(signInClient.signInIntent)

    }

    private fun onFaceIdClick() {
        prompt.authenticate(getPromptInfo())
    }

    private fun showSavedUsers() {
        // Reads a one-time snapshot of the state. Index i of the email list maps back to the same
        // user, and getOrNull ignores an index outside the list.
        val users = viewModelFeature.getState().value.savedUsers
        val builder = MaterialAlertDialogBuilder(requireContext())
        builder.setItems(users.map { it.email }.toTypedArray()) { _, i ->
            users.getOrNull(i)?.let {
                viewModelFeature.accept(Msg.SignInSaved(it))
            }
        }.show()
    }

    /**
     * Passes every result to callbackManager without calling super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    override fun renderState(state: State) {
        viewBinding.apply {
            viewLoading.isVisible = state.isLoading
            // The block runs only when savedUsers differs from the previously rendered state, so
            // isCapable is not rechecked on every render.
            diffState(state) {
                ifChanged(State::savedUsers) {
                    // With two saved users but no usable biometrics, this is false, and both the
                    // button and the "or" label stay hidden.
                    val showFaceId = state.savedUsers.isNotEmpty() && biometricManager.isCapable()
                    btnFaceId.isVisible = showFaceId
                    tvOr.isVisible = showFaceId
                }

            }
        }
    }

    private fun getPromptInfo(): BiometricPrompt.PromptInfo =
        BiometricPrompt.PromptInfo.Builder()
            .setTitle(getString(R.string.authorization))
            .setSubtitle(getString(R.string.biometric_subtitle))
            .setNegativeButtonText(getString(R.string.cancel))
            .setConfirmationRequired(true)
            .build()

    /**
     * Callbacks run on the main executor, so showing the dialog and messages happens on the UI
     * thread.
     */
    private fun getBiometricPrompt(): BiometricPrompt =
        BiometricPrompt(
            this,
            biometricExecutor,
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    // Errors (including user cancellation) are ignored
                }

                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    showSavedUsers()
                }

                // Called for a rejected attempt while the prompt stays open, unlike
                // onAuthenticationError, which ends the prompt.
                override fun onAuthenticationFailed() {
                    showMessage(R.string.unknown_error)
                }
            })

    override fun onBackPressed() {
        router.exit()
    }

    override fun handleNews(news: News) {
        when (news) {
            is News.Failure -> showMessage(news.message)
            is News.LoginSuccess -> {
                // newRootScreen clears the navigation chain, so back no longer returns to this
                // screen.
                router.newRootScreen(screens.splash())
                showMessage(R.string.auth_success)
            }
        }
    }
}
