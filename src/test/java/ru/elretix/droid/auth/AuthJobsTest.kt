package ru.elretix.droid.auth

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import com.google.android.material.textfield.TextInputLayout
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import ru.elretix.droid.AppActivity
import ru.elretix.droid.AppTestRunner
import ru.elretix.droid.BackendRule
import ru.elretix.droid.AppDriver
import ru.elretix.droid.shared.network.MainApiClient
import ru.elretix.droid.shared.repos.AuthRepository
import ru.elretix.droid.shared.system.storage.Prefs

/** Jobs 2, 4, 5 and 6 of a first launch: onboarding sheet → email login, password restore, `?auth=` link, survey. */
@RunWith(AppTestRunner::class)
class AuthJobsTest {

    @get:Rule
    val backend = BackendRule()

    private val app = AppDriver()

    private fun prefs() = app.get<Prefs>()

    private fun start(intent: Intent = Intent()) {
        app.activity = Robolectric.buildActivity(AppActivity::class.java, intent).setup().get()
        repeat(10) { app.step() }
    }

    /** A view in any shown dialog (the dashboard can show the onboarding sheet, the popup and the survey at once). */
    private fun dialogView(id: Int): View? {
        fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
        return ShadowDialog.getShownDialogs().filter { it.isShowing }.flatMap { all(it.window!!.decorView) }.lastOrNull { it.id == id }
    }

    private fun type(id: Int, text: String) = app.view<TextInputLayout>(id).editText!!.setText(text)

    private fun openEmailLogin() {
        start()
        app.await("onboarding sheet") { dialogView(R.id.btn_other_variants) != null }
        dialogView(R.id.btn_other_variants)!!.performClick()
        app.click(R.id.btn_email)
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
        app.await("save-user question") { dialogView(android.R.id.button2) != null }
        dialogView(android.R.id.button2)!!.performClick()
        app.await("signed in") { prefs().user?.id == 1001 && app.shows(app.activity.getString(R.string.auth_success)) }
    }

    @Test
    fun aMalformedEmailShowsItsMessageAndKeepsSignInOff() {
        openEmailLogin()
        type(R.id.til_password, "secret1")
        type(R.id.til_email, "reader@")
        app.await("validation text") { app.view<TextInputLayout>(R.id.til_email).error == app.activity.getString(R.string.validation_error_wrong_email) }
        assertFalse(app.view<View>(R.id.btn_sign_in).isEnabled)
    }

    @Test
    fun restorePasswordShowsTheServersRefusalThenTheConfirmation() {
        openEmailLogin()
        app.click(R.id.btn_forgot_password)
        type(R.id.til_forgot_password_email, "nobody@example.com")
        app.click(R.id.btn_restore)
        app.await("refusal") { app.shows("No account with this email") }
        type(R.id.til_forgot_password_email, "reader@example.com")
        app.click(R.id.btn_restore)
        app.await("confirmation") { app.shows(app.activity.getString(R.string.recover_success)) }
    }

    @Test
    fun anAuthLinkLogsInWithItsToken() {
        app.call { app.get<AuthRepository>().signIn("reader@example.com", "secret1") }
        val token = prefs().user!!.sessionId
        prefs().user = null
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
        app.step()
        dialogView(R.id.btn_send)!!.performClick()
        app.await("answers sent") { prefs().isSurveySent }
        assertEquals(0, app.call { app.get<MainApiClient>().getSurveys() }.objects!!.size)
    }
}
