/*
 * Works through the actions on a book card: playing a sample, taking a free e-book and reading it,
 * a like, a gift link shared, and the register prompt. Cards are opened by tapping a title or by a
 * link, and awaitCard waits on the top fragment's title. Results are checked on the server through
 * MainApiClient and BooksRepository. The gift test seeds a purchase on the server before the app
 * launches.
 */
package ru.elretix.droid.dashboard.bookcard

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.doAfterTextChanged
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.elretix.droid.AppDriver
import ru.elretix.droid.AppTestRunner
import ru.elretix.droid.BackendRule
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.bookcard.widget.SampleButton
import ru.elretix.droid.reader.fragment.ReaderFragment
import ru.elretix.droid.shared.Constants.TargetType
import ru.elretix.droid.shared.network.MainApiClient
import ru.elretix.droid.shared.repos.BooksRepository

/** From a book card: the sample, Read, a gift shared, the register prompt, a free e-book. */
@RunWith(AppTestRunner::class)
class BookCardJobsTest {

    @get:Rule
    val backend = BackendRule()

    private val app = AppDriver()

    /**
     * True only for a fragment of that type that is also resumed, so one left under another screen
     * does not count.
     */
    private fun shown(type: Class<*>) = app.fragments().any { type.isInstance(it) && it.isResumed }

    /** Waits for the card of [title] to show the loaded book (its buttons are set with the title). */
    private fun awaitCard(title: String) = app.await("the card of $title") {
        app.top()?.view?.findViewById<TextView>(R.id.tv_book_name)?.text == title
    }

    private fun openCard(title: String) {
        app.clickText(title)
        awaitCard(title)
    }

    /** The sample of a book not bought plays from its card: the button shows its time, then its label again. */
    @Test
    fun sampleOfPaidBookPlays() {
        app.launch(R.id.dashboard_item_showcase)
        openCard("Northern Roads")
        val sample = app.view<SampleButton>(R.id.btn_sample)
        // Robolectric's audio track takes a sample at once, so the button's texts are recorded as they come.
        val texts = mutableListOf<String>()
        // The listener is added before the click, so no text change is missed.
        sample.doAfterTextChanged { texts += it.toString() }
        app.click(R.id.btn_sample)
        // A text such as 00:05 / 00:30 shows progress; the sample is done once the button no
        // longer plays.
        app.await("the sample played") { texts.any { it.matches(Regex("\\d\\d:\\d\\d / \\d\\d:\\d\\d")) } && !sample.isPlaying }
        // When playback stops, the button's text returns to the fragment label.
        assertEquals(app.activity.getString(R.string.fragment), sample.text.toString())
    }

    /** The free EPUB, opened from a link, is taken from its card; its Read opens the reader. */
    @Test
    fun freeEpubIsTakenFromItsCardThenRead() {
        // start() rather than launch(): the card is opened by a link path, not from a tab.
        app.start()
        app.open("/?type=book&id=201")
        awaitCard("A Small Book of Rivers")
        app.click(R.id.btn_buy_free)
        app.await("the book granted and Read offered") { app.isShown(R.id.btn_read) }
        // Exactly one book now counts as bought on the server.
        assertEquals(1, app.call { app.get<MainApiClient>().getBoughtBooksCount() }.objects_count)
        app.click(R.id.btn_read)
        app.await("the reader") { shown(ReaderFragment::class.java) }
    }

    /** A like on the e-book's card is sent for the e-book, so the server keeps it. */
    @Test
    fun likeOnEpubCardReachesServer() {
        app.start()
        app.open("/?type=book&id=201")
        awaitCard("A Small Book of Rivers")
        // The card's own heart: the similar books below have hearts with the same id.
        app.top()!!.requireView().findViewById<View>(R.id.btn_like)!!.performClick()
        // The like is read back from the API as the e-book target type.
        app.await("the like on the server") { app.call { app.get<BooksRepository>().getBookFromApi(201, TargetType.Book) }.isLiked }
    }

    /** A bought book is gifted from its card; the server's gift link goes to the share sheet. */
    @Test
    fun boughtBookIsGiftedAndItsLinkShared() {
        // The purchase is granted before launch, so the card loads as bought and offers the gift
        // button.
        backend.server.grantPurchase("reader@example.com", 102, "t102")
        app.launch(R.id.dashboard_item_showcase)
        openCard("Northern Roads")
        app.click(R.id.btn_create_gift)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        var shared: Intent? = null
        // The intent is captured inside the check, because nextStartedActivity takes the intent
        // off the queue.
        app.await("the share sheet") { shadowOf(app.activity).nextStartedActivity?.also { shared = it } != null }
        val link = app.call { app.get<MainApiClient>().getGifts() }.sended.single().link
        assertEquals(Intent.ACTION_CHOOSER, shared!!.action)
        // The chooser wraps a share intent whose text is the gift link the server recorded.
        assertEquals(link, shared!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    /** A free book taken without an account offers registration, whose button opens sign-up. */
    @Test
    fun freeBookWithoutAccountOffersRegistration() {
        // Without an account, taking a free book shows a register prompt instead.
        app.launch(R.id.dashboard_item_showcase, login = false)
        openCard("The Lighthouse Keeper")
        app.click(R.id.btn_buy_free)
        // btn_positive is the prompt's register button.
        app.click(R.id.btn_positive)
        app.await("sign-up") { app.fragments().any { it.javaClass.simpleName == "AuthFragment" && it.isResumed } }
    }
}
