/*
 * Runs the account flows through the real UI against the local server. Each test starts
 * AppActivity with start(), which also sets the driver's current activity. Views inside dialogs
 * are found with dialogView(), because several dialogs may be shown at once. Server state such as
 * users, sessions and surveys persists across starts within one test, so a test can sign in
 * through the API, clear Prefs and start again. Prefs and repositories come from the current Koin
 * through the driver.
 */
package ru.elretix.droid.auth

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
import com.google.android.material.textfield.TextInputLayout
import java.util.Base64
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowDialog
import ru.elretix.droid.AppActivity
import ru.elretix.droid.AppTestRunner
import ru.elretix.droid.BackendRule
import ru.elretix.droid.AppDriver
import ru.elretix.droid.shared.network.MainApiClient
import ru.elretix.droid.shared.repos.AuthRepository
import ru.elretix.droid.shared.repos.ProfileRepository
import ru.elretix.droid.shared.system.storage.Prefs

/** A first launch: onboarding sheet → email sign-up, email, Google and saved-account login, password restore, `?auth=` link, survey, review. */
@RunWith(AppTestRunner::class)
class AuthJobsTest {

    @get:Rule
    val backend = BackendRule()

    /**
     * JUnit makes a new test instance per test, so each test gets its own driver.
     */
    private val app = AppDriver()

    private fun prefs() = app.get<Prefs>()

    /**
     * Each call builds a new activity and makes it the driver's current one; ten driver steps let
     * the first screen appear.
     */
    private fun start(intent: Intent = Intent()) {
        app.activity = Robolectric.buildActivity(AppActivity::class.java, intent).setup().get()
        repeat(10) { app.step() }
    }

    /** A view in any shown dialog (the dashboard can show the onboarding sheet, the popup and the survey at once). */
    private fun dialogView(id: Int): View? {
        // A pre-order flattening of the view tree, the root first.
        fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
        // lastOrNull picks the match from the latest dialog in the shown order, which is the
        // topmost when ids repeat.
        return ShadowDialog.getShownDialogs().filter { it.isShowing }.flatMap { all(it.window!!.decorView) }.lastOrNull { it.id == id }
    }

    /**
     * editText!! is safe only for layouts that wrap an EditText.
     */
    private fun type(id: Int, text: String) = app.view<TextInputLayout>(id).editText!!.setText(text)

    /**
     * Goes from the onboarding sheet's "other variants" button to the email login screen.
     */
    private fun openEmailLogin() {
        start()
        app.await("onboarding sheet") { dialogView(R.id.btn_other_variants) != null }
        dialogView(R.id.btn_other_variants)!!.performClick()
        app.click(R.id.btn_email)
    }

    /** Answers the question whether to keep the signed-in account ([android.R.id.button1] yes, button2 no). */
    private fun answerSaveUser(button: Int) {
        app.await("save-user question") { dialogView(button) != null }
        dialogView(button)!!.performClick()
    }

    @Test
    fun emailLoginShowsTheServersMessageForAWrongPasswordThenSignsIn() {
        openEmailLogin()
        type(R.id.til_email, "reader@example.com")
        type(R.id.til_password, "wrong1")
        app.click(R.id.btn_sign_in)
        app.await("wrong password message") { app.shows("Wrong email or password") }
        type(R.id.til_password, "secret1")
        app.click(R.id.btn_sign_in)
        answerSaveUser(android.R.id.button2)
        app.await("signed in") { prefs().user?.id == 1001 && app.shows(app.activity.getString(R.string.auth_success)) }
    }

    @Test
    fun emailSignUpShowsTheServersReasonForAUsedEmailThenRegisters() {
        openEmailLogin()
        type(R.id.til_email, "reader@example.com")
        type(R.id.til_password, "secret9")
        app.click(R.id.btn_sign_up)
        app.await("used email message") { app.shows("This email is already registered") }
        type(R.id.til_email, "newcomer@example.com")
        app.click(R.id.btn_sign_up)
        answerSaveUser(android.R.id.button2)
        app.await("registered and signed in") { prefs().user?.email == "newcomer@example.com" }
        // Signing in again through the repository with the sign-up password proves the server
        // stored the new account.
        assertEquals("newcomer@example.com", app.call { app.get<AuthRepository>().signIn("newcomer@example.com", "secret9"); prefs().user?.email })
    }

    @Test
    fun aMalformedEmailShowsItsMessageAndKeepsSignInOff() {
        openEmailLogin()
        // The password is filled first, so the disabled sign-in button is due only to the
        // malformed email.
        type(R.id.til_password, "secret1")
        type(R.id.til_email, "reader@")
        app.await("validation text") { app.view<TextInputLayout>(R.id.til_email).error == app.activity.getString(R.string.validation_error_wrong_email) }
        assertFalse(app.view<View>(R.id.btn_sign_in).isEnabled)
    }

    @Test
    fun restorePasswordShowsTheServersRefusalThenTheConfirmation() {
        openEmailLogin()
        app.click(R.id.btn_forgot_password)
        // The restore field must accept an email address as its input type.
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, app.view<TextInputLayout>(R.id.til_forgot_password_email).editText!!.inputType)
        type(R.id.til_forgot_password_email, "nobody@example.com")
        app.click(R.id.btn_restore)
        app.await("refusal") { app.shows("No account with this email") }
        type(R.id.til_forgot_password_email, "reader@example.com")
        app.click(R.id.btn_restore)
        app.await("confirmation") { app.shows(app.activity.getString(R.string.recover_success)) }
    }

    @Test
    fun anAuthLinkLogsInWithItsToken() {
        // Signing in through the API yields a valid session token; clearing the user afterwards
        // makes the next start a signed-out one.
        app.call { app.get<AuthRepository>().signIn("reader@example.com", "secret1") }
        val token = prefs().user!!.sessionId
        prefs().user = null
        // The token travels as the auth query parameter of a VIEW intent, as a tapped link would.
        start(Intent(Intent.ACTION_VIEW, Uri.parse("https://audiobooks.example/?auth=$token")))
        app.await("logged in from the link") { prefs().user?.let { it.id == 1001 && it.sessionId == token } == true }
    }

    @Test
    fun theSurveyIsAnsweredAndNotOfferedAgain() {
        app.call { app.get<AuthRepository>().signIn("reader@example.com", "secret1") }
        // The survey is offered from 20 hours after the app's first start.
        prefs().surveyLastShowedTimestamp = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(21)
        start()
        app.await("survey") { dialogView(R.id.ll_survey_item) != null }
        dialogView(R.id.ll_survey_item)!!.performClick()
        // One step lets the answered survey show its send button.
        app.step()
        dialogView(R.id.btn_send)!!.performClick()
        app.await("answers sent") { prefs().isSurveySent }
        // After sending, the server offers this user no more surveys.
        assertEquals(0, app.call { app.get<MainApiClient>().getSurveys() }.objects!!.size)
    }

    /** What a Google sign-in hands back: play-services-auth's own stored-account JSON read into an account, with an ID token for [email]. */
    private fun googleSignInResult(email: String): Intent {
        // URL-safe Base64 without padding, as the middle part of a three-part ID token.
        val payload = Base64.getUrlEncoder().withoutPadding().encodeToString("""{"email":"$email"}""".toByteArray())
        // The expiration time is one hour from now, in seconds.
        val account = GoogleSignInAccount.zab(
            """{"id":"g-1","tokenId":"e30.$payload.sig","email":"$email","serverAuthCode":"auth-code-1",""" +
                """"expirationTime":"${System.currentTimeMillis() / 1000 + 3600}","obfuscatedIdentifier":"g-1","grantedScopes":["email"]}"""
        )
        // Extras under the keys a Google sign-in result carries, with a success status.
        return Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS)
    }

    /** The sheet's Google button starts the sign-in; its ID token signs in (a new account) on the server. */
    @Test
    fun googleSignInFromTheOnboardingSheetSignsInWithItsIdToken() {
        start()
        app.await("onboarding sheet") { dialogView(R.id.btn_google) != null }
        dialogView(R.id.btn_google)!!.performClick()
        // The Google button starts an activity for its result; the request intent is taken so that
        // the result can be delivered back to the same request.
        app.await("sign-in request") { shadowOf(app.activity).peekNextStartedActivityForResult() != null }
        val request = shadowOf(app.activity).nextStartedActivityForResult.intent
        shadowOf(app.activity).receiveResult(request, Activity.RESULT_OK, googleSignInResult("new.listener@example.com"))
        app.await("signed in") {
            // An id above 1001 shows that the server created a new account for the token's email.
            prefs().user?.let { it.email == "new.listener@example.com" && it.id > 1001 } == true &&
                app.shows(app.activity.getString(R.string.auth_success))
        }
    }

    /** An account saved at email login ("yes") signs in again, after log-out, through the biometric check. */
    @Test
    fun aSavedAccountSignsInAgainAfterTheBiometricCheck() {
        openEmailLogin()
        type(R.id.til_email, "reader@example.com")
        type(R.id.til_password, "secret1")
        app.click(R.id.btn_sign_in)
        answerSaveUser(android.R.id.button1)
        // Answering yes stores the account, with its session, in the saved list.
        app.await("account saved") { prefs().users.any { it.email == "reader@example.com" && it.sessionId != null } }
        // Logging out through the repository leaves the saved account list intact.
        app.get<ProfileRepository>().logout()
        app.tab(R.id.dashboard_item_profile)
        app.click(R.id.btn_login_or_register)
        app.click(R.id.btn_face_id)
        app.await("biometric prompt") { ShadowBiometricPrompt.getCurrentPrompt() != null }
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        // A successful biometric check shows the saved accounts as a list dialog; the only entry
        // is clicked.
        app.await("saved accounts") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.listView?.count == 1 }
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        app.await("signed in") { prefs().user?.id == 1001 && app.shows(app.activity.getString(R.string.auth_success)) }
    }

    /** A week after the last review the app asks for one (binds the Play review service), but not at the first start. */
    @Test
    fun theReviewIsAskedForAWeekLaterButNotAtTheFirstStart() {
        // The review request shows up as a started service with the Play in-app review action.
        fun asked() = shadowOf(app.activity.application).allStartedServices
            .any { it.action == "com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE" }
        // Eight days ago is more than the week the review waits for.
        prefs().reviewLastShowedTimestamp = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8)
        start()
        app.await("onboarding sheet") { dialogView(R.id.btn_other_variants) != null }
        // Ten more steps give a review request time to appear, so its absence means something.
        repeat(10) { app.step() }
        assertFalse(asked())
        // A second start in the same test counts as a later start, and this time the review is
        // asked for.
        start()
        app.await("review request") { asked() }
    }
}
