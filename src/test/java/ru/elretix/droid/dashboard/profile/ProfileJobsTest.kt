/*
 * Each test runs one Profile tab screen through AppDriver against BackendRule's backend. It then
 * checks the outcome on the server through MainApiClient or the repositories (sales, profile,
 * config, sign-in) and on the device through Prefs or what the screen shows. profileTab() launches
 * with login left at its default. Tests that must seed server data as the signed-in reader first
 * sign in themselves, then launch with login = false. Text fields are filled before pressing the
 * save or activate button, and dialogs are confirmed through their positive button.
 */
package ru.elretix.droid.dashboard.profile

import android.content.Intent
import android.net.Uri
import android.widget.EditText
import androidx.appcompat.widget.SwitchCompat
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import ru.elretix.droid.AppDriver
import ru.elretix.droid.AppTestRunner
import ru.elretix.droid.BackendRule
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.network.MainApiClient
import ru.elretix.droid.shared.repos.AuthRepository
import ru.elretix.droid.shared.repos.BookmarksRepository
import ru.elretix.droid.shared.repos.ProfileRepository
import ru.elretix.droid.shared.repos.ReviewsRepository
import ru.elretix.droid.shared.system.storage.Prefs

/** The Profile tab's screens, each against the stand-in server, signed in as the seeded reader. */
@RunWith(AppTestRunner::class)
class ProfileJobsTest {

    @get:Rule
    val backend = BackendRule()

    private val app = AppDriver()

    /**
     * Returns the launch result, which the tests chain into click or await.
     */
    private fun profileTab() = app.launch(R.id.dashboard_item_profile)

    @Test
    fun profileShowsTheServersAccount() {
        profileTab().await("email and id") { app.shows("reader@example.com") && app.shows("1001") }
    }

    /** Signed in while the tab was left: on its return it shows the account, not the sign-in header. */
    @Test
    fun signInShowsTheAccountWhenTheTabReturns() {
        // Starts signed out so the sign-in header is shown before the sign-in happens off screen.
        app.launch(R.id.dashboard_item_profile, login = false)
        app.await("the sign-in header") { app.isShown(R.id.ll_auth_header) }
        app.call { app.get<AuthRepository>().signIn("reader@example.com", "secret1") }
        // Pausing and resuming the controller stands for leaving the tab and coming back.
        app.controller.pause().resume()
        app.await("the account") { app.shows("reader@example.com") && !app.isShown(R.id.ll_auth_header) }
    }

    @Test
    fun inviteSharesTheServersLink() {
        profileTab().click(R.id.btn_invite)
        // The share starts an activity some time after the press, so this waits for one to be
        // queued before taking it.
        app.await("share") { shadowOf(app.activity).peekNextStartedActivity() != null }
        val chooser = shadowOf(app.activity).nextStartedActivity
        // The started activity is a chooser; the shared text is inside the intent it wraps.
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.endsWith("-/i/5000"))
    }

    @Test
    fun promoCodeAddsABenefit() {
        profileTab().click(R.id.btn_promocode)
        app.view<EditText>(R.id.et_promocode).setText("WELCOME10")
        app.click(R.id.btn_activate)
        // Passes once any sale returned by the server has the value 10.
        app.await("sale from the code") { app.call { app.get<MainApiClient>().getSales() }.objects!!.any { it.sale == 10 } }
    }

    @Test
    fun wrongPromoCodeShowsTheServersMessage() {
        profileTab().click(R.id.btn_promocode)
        app.view<EditText>(R.id.et_promocode).setText("NOPE")
        app.click(R.id.btn_activate)
        app.await("error message") { app.shows("Promo code not found") }
    }

    @Test
    fun bookmarksListTheServersAudioBookmarks() {
        app.call { app.get<AuthRepository>().signIn("reader@example.com", "secret1") }
        // Added through the repository before launch, so the bookmarks screen loads it from the
        // server.
        app.call { app.get<BookmarksRepository>().addBookmark(101, 11, 1001, 5000) }
        app.launch(R.id.dashboard_item_profile, login = false).click(R.id.btn_bookmarks)
        app.await("audio tab") { app.shows(app.activity.getString(R.string.audio)) }
        // Selected only after the audio tab's title is shown, so the tabs exist.
        app.view<com.google.android.material.tabs.TabLayout>(R.id.tl_content).getTabAt(1)!!.select()
        app.await("bookmarked book") { app.shows("The Lighthouse Keeper") }
    }

    @Test
    fun editProfileSavesTheName() {
        profileTab().click(R.id.btn_settings)
        app.click(R.id.btn_edit_profile)
        // Waits until the form holds the seeded name, so the profile has loaded before a new name
        // is typed.
        app.await("form") { app.view<EditText>(R.id.et_name).text.toString() == "Test" }
        app.view<EditText>(R.id.et_name).setText("Anna")
        app.click(R.id.btn_save)
        app.await("saved name") { app.call { app.get<ProfileRepository>().getProfile() }!!.name == "Anna" }
    }

    /**
     * Shared by the success and mismatch tests; password and repeat go into separate layouts
     * before saving.
     */
    private fun changePassword(password: String, repeat: String) {
        profileTab().click(R.id.btn_settings)
        app.click(R.id.btn_change_password)
        app.view<TextInputLayout>(R.id.til_password).editText!!.setText(password)
        app.view<TextInputLayout>(R.id.til_repeat_password).editText!!.setText(repeat)
        app.click(R.id.btn_save)
    }

    @Test
    fun changedPasswordSignsIn() {
        changePassword("newpass1", "newpass1")
        app.await("new password works") {
            // runCatching turns a failed sign-in into false, so the sign-in is retried until the
            // new password works.
            runCatching { app.call { app.get<AuthRepository>().signIn("reader@example.com", "newpass1") } }.isSuccess
        }
    }

    @Test
    fun mismatchedPasswordsShowTheirMessageAndKeepThePassword() {
        changePassword("newpass1", "newpass2")
        app.await("mismatch message") { app.shows(app.activity.getString(R.string.validation_error_different_passwords)) }
        // The old password must still sign in; if signIn throws, the test fails.
        app.call { app.get<AuthRepository>().signIn("reader@example.com", "secret1") }
    }

    @Test
    fun notificationSwitchIsSaved() {
        profileTab().click(R.id.btn_settings)
        app.click(R.id.btn_notifications)
        // The switch is clicked only after the loaded config shows it on, so the click turns it
        // off.
        app.await("config") { app.view<SwitchCompat>(R.id.switch_email_promos).isChecked }
        app.click(R.id.switch_email_promos)
        app.await("saved config") { app.call { app.get<ProfileRepository>().getConfig() }.email_promo_enable == false }
    }

    @Test
    fun logoutLeavesTheAccount() {
        profileTab().click(R.id.btn_settings)
        app.click(R.id.btn_exit)
        // android.R.id.button1 is the dialog's positive button, confirming the logout.
        app.click(android.R.id.button1)
        app.await("logged out") { !app.get<Prefs>().isLoggedIn }
    }

    @Test
    fun statisticShowsListenedBooks() {
        app.call { app.get<AuthRepository>().signIn("reader@example.com", "secret1") }
        val api = app.get<MainApiClient>()
        // A play at 0 and a pause at 10 for the same book, chapter and part let the statistics
        // count one listened book.
        app.call { api.sendPlayerPlay(bookId = 101, chapter = 1001, part = 11, time = 0) }
        app.call { api.sendPlayerPause(bookId = 101, chapter = 1001, part = 11, time = 10) }
        app.launch(R.id.dashboard_item_profile, login = false).click(R.id.btn_stats)
        app.await("one listened book") { app.view<ru.elretix.droid.shared.ui.widgets.SquareDescription>(R.id.sd_books).getText() == "1" }
    }

    @Test
    fun benefitsListTheServersSales() {
        profileTab().click(R.id.btn_benefits)
        app.await("fast sale") { app.shows("-30%") }
    }

    @Test
    fun myReviewsListTheServersReviews() {
        app.call { app.get<AuthRepository>().signIn("reader@example.com", "secret1") }
        app.call { app.get<ReviewsRepository>().addReview(101, "A calm and lovely listen", 5f, Constants.TargetType.Audiobook) }
        app.launch(R.id.dashboard_item_profile, login = false).click(R.id.btn_reviews)
        app.await("review") { app.shows("A calm and lovely listen") }
    }

    /** Delete account, once confirmed, removes the account on the server and logs out. */
    @Test
    fun deleteAccountRemovesItOnTheServerAndLogsOut() {
        profileTab().click(R.id.btn_settings)
        app.click(R.id.btn_delete_account)
        // Confirms deletion through the dialog's positive button.
        app.click(android.R.id.button1)
        app.await("logged out") { !app.get<Prefs>().isLoggedIn }
        // After deletion, signing in with the reader's password fails.
        assertTrue(runCatching { app.call { app.get<AuthRepository>().signIn("reader@example.com", "secret1") } }.isFailure)
    }

    /** The help e-mail (with the account's address), the policy link and the about screen. */
    @Test
    fun settingsOpenTheHelpMailThePolicyAndAbout() {
        profileTab().click(R.id.btn_settings)
        app.click(R.id.btn_report_problem)
        // Decoded so the account's address inside the mail link's query can be matched as plain
        // text.
        val mail = Uri.decode(shadowOf(app.activity).nextStartedActivity.dataString)
        assertTrue(mail, mail.startsWith("mailto:support@helpdesk.example?") && mail.contains("reader@example.com"))
        app.click(R.id.btn_policy)
        val link = shadowOf(app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("https://books-app.example/confidential", link.dataString)
        // The about screen opens in the app rather than as a started activity, so its title is
        // awaited on screen.
        app.click(R.id.btn_about_app)
        app.await("about") { app.shows(app.activity.getString(R.string.title_fragment_about)) }
    }
}
