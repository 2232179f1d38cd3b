/*
 * Writes a review of book 101 from its card and checks every step against the server's list,
 * fetched through ReviewsRepository. send fills the text, sets a rating of 4 and taps send. The
 * same form serves three cases: a blank attempt, a first review and an edit of it. The edit is
 * checked by the server holding exactly one review with the new text.
 */
package ru.elretix.droid.dashboard.reviews

import android.widget.EditText
import android.widget.RatingBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import ru.elretix.droid.AppTestRunner
import ru.elretix.droid.BackendRule
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.AppDriver
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.repos.ReviewsRepository

/** A review written from the book card; a blank one is refused, a written one can be edited. */
@RunWith(AppTestRunner::class)
class ReviewJobTest {

    @get:Rule
    val backend = BackendRule()

    private val app = AppDriver()

    /**
     * Each call fetches the list again from the server, so it reflects the latest send.
     */
    private fun serverReviews() = app.call { app.get<ReviewsRepository>().getReviews(101, Constants.TargetType.Audiobook) }

    /**
     * Every send sets the rating to 4, so the text is the only thing that varies between attempts.
     */
    private fun send(text: String) {
        app.view<EditText>(R.id.et_review).setText(text)
        app.view<RatingBar>(R.id.rating_bar).rating = 4f
        app.click(R.id.btn_send)
    }

    @Test
    fun blankReviewIsRefusedWrittenOneIsSentAndEdited() {
        app.launch(R.id.dashboard_item_showcase)
        app.clickText("The Lighthouse Keeper")
        app.click(R.id.btn_create_review)
        // Text made only of spaces counts as blank: a refusal message appears and the server list
        // stays empty.
        send("  ")
        app.await("refusal") { app.shows("Напишите текст отзыва") }
        assertTrue(serverReviews().isEmpty())

        send("A calm, bright book")
        // Both the show-all link and the text must appear, so the card has reloaded its reviews
        // and is not just showing the form.
        app.await("review on the card") { app.isShown(R.id.tv_show_all) && app.shows("A calm, bright book") }
        assertEquals(listOf("A calm, bright book"), serverReviews().map { it.text })

        app.click(R.id.tv_show_all)
        app.clickText("A calm, bright book")
        // Opening the review from the full list brings the form back; sending replaces the text,
        // so the server still holds one review.
        send("Calm and bright")
        app.await("edited review") { serverReviews().map { it.text } == listOf("Calm and bright") }
    }
}
