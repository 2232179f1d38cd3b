/*
 * Maps each destination declared by Screens to a Cicerone FragmentScreen whose lambda builds the
 * matching fragment from the call's arguments, using the fragment's create factory or its
 * no-argument constructor. The lambda runs only when a navigator turns the screen into a fragment,
 * not when the screen object is made, so arguments are captured now and the fragment is built
 * later. Four tab screens carry fixed string keys, while the others pass no key. One method
 * returns nothing and shows a bottom sheet directly on a FragmentManager, so that sheet never goes
 * through the router.
 */
package ru.elretix.droid.di

import androidx.fragment.app.FragmentManager

import com.github.terrakok.cicerone.androidx.FragmentScreen

import org.readium.r2.shared.publication.Locator

import ru.elretix.droid.auth.AuthFragment
import ru.elretix.droid.auth.forgot_password.ForgotPasswordFragment
import ru.elretix.droid.dashboard.about.AboutFragment
import ru.elretix.droid.dashboard.author.AuthorFragment
import ru.elretix.droid.dashboard.bookcard.book.BookFragment
import ru.elretix.droid.dashboard.books_by_request.BooksByRequestFragment
import ru.elretix.droid.dashboard.catalog.CatalogTabFragment
import ru.elretix.droid.dashboard.dashboard.DashboardFragment
import ru.elretix.droid.dashboard.follows.FollowsFragment
import ru.elretix.droid.dashboard.group.GroupFragment
import ru.elretix.droid.dashboard.my_books.MyBooksTabFragment
import ru.elretix.droid.dashboard.news.list.NewsListFragment
import ru.elretix.droid.dashboard.player.afterbook.AfterbookFragment
import ru.elretix.droid.dashboard.profile.ProfileTabFragment
import ru.elretix.droid.dashboard.profile.benefits.MyBenefitsFragment
import ru.elretix.droid.dashboard.profile.bookmarks.BookmarksFragment
import ru.elretix.droid.dashboard.profile.change_pass.ChangePasswordFragment
import ru.elretix.droid.dashboard.profile.edit_profile.EditProfileFragment
import ru.elretix.droid.dashboard.profile.notifications.NotificationSettingsFragment
import ru.elretix.droid.dashboard.profile.reviews.MyReviewsFragment
import ru.elretix.droid.dashboard.profile.settings.SettingsFragment
import ru.elretix.droid.dashboard.profile.statistic.StatisticFragment
import ru.elretix.droid.dashboard.reviews.BookReviewsFragment
import ru.elretix.droid.dashboard.reviews.create.CreateReviewFragment
import ru.elretix.droid.dashboard.reviews.edit.EditReviewFragment
import ru.elretix.droid.dashboard.search.SearchFragment
import ru.elretix.droid.dashboard.showcase.ShowcaseTabFragment
import ru.elretix.droid.dashboard.showcase.list.BooksListFragment
import ru.elretix.droid.dashboard.tag_books.TagBooksFragment
import ru.elretix.droid.dashboard.ticket.SubscriptionFragment
import ru.elretix.droid.reader.fragment.ReaderFragment
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.Screens
import ru.elretix.droid.shared.entity.BookListType
import ru.elretix.droid.shared.entity.review.ReviewPresentation
import ru.elretix.droid.splash.SplashFragment
import ru.elretix.droid.unlimited_subscription.UnlimitedSubscriptionFragment
import ru.elretix.droid.unlimited_subscription.bottom.UnlimitedSubscriptionBoughtBottomFragment

/**
 * Holds no state, so one instance can serve every navigation call and each method's result depends
 * only on its arguments.
 */
class ScreensImpl : Screens {
    /**
     * The flag is forwarded unchanged to the factory, which decides what the auth screen does with
     * it.
     */
    override fun auth(toGoogleLogin: Boolean): FragmentScreen = FragmentScreen { AuthFragment.create(toGoogleLogin) }

    override fun forgotPassword(): FragmentScreen = FragmentScreen { ForgotPasswordFragment() }

    override fun splash(): FragmentScreen = FragmentScreen { SplashFragment() }

    /**
     * The factory takes title before type, the reverse of this method's parameters, so the order
     * must be kept when either signature changes.
     */
    override fun booksList(type: BookListType, title: String): FragmentScreen =
        FragmentScreen { BooksListFragment.create(title, type) }

    override fun news(): FragmentScreen = FragmentScreen { NewsListFragment() }

    override fun author(id: Int): FragmentScreen = FragmentScreen { AuthorFragment.create(id) }

    override fun about(): FragmentScreen = FragmentScreen { AboutFragment() }

    /**
     * The common rating is handed over as a Float so the reviews screen can show it without
     * reloading the book.
     */
    override fun reviews(bookId: Int, type: Constants.TargetType, commonRating: Float): FragmentScreen =
        FragmentScreen { BookReviewsFragment.create(bookId, type, commonRating) }

    override fun createReview(bookId: Int, type: Constants.TargetType): FragmentScreen =
        FragmentScreen { CreateReviewFragment.create(bookId, type) }

    override fun editReview(reviewPresentation: ReviewPresentation): FragmentScreen =
        FragmentScreen { EditReviewFragment.create(reviewPresentation) }

    override fun tagBooks(tag: String): FragmentScreen = FragmentScreen { TagBooksFragment.create(tag) }

    override fun subscription(): FragmentScreen = FragmentScreen { SubscriptionFragment.create() }

    /**
     * The URL string is passed straight to the dashboard factory without checking it.
     */
    override fun dashboard(subRequestUrl: String): FragmentScreen = FragmentScreen { DashboardFragment.create(subRequestUrl) }

    /**
     * The fixed key becomes this screen's identity for Cicerone instead of the default, so a
     * navigator can match a fragment already added under it; the four tab keys are distinct
     * literals and must stay so.
     */
    override fun myBooksTab(): FragmentScreen = FragmentScreen("myBooks") { MyBooksTabFragment() }

    override fun showcaseTab(): FragmentScreen = FragmentScreen("showcase") { ShowcaseTabFragment() }

    override fun catalogTab(): FragmentScreen = FragmentScreen("catalog") { CatalogTabFragment() }

    override fun profileTab(): FragmentScreen = FragmentScreen("profile") { ProfileTabFragment() }

    /**
     * The query may be null, and that null reaches SearchFragment.create unchanged.
     */
    override fun search(query: String?): FragmentScreen = FragmentScreen { SearchFragment.create(query) }

    /**
     * Calling show commits a transaction on the given manager, so the caller must pass one whose
     * state is not yet saved; the null tag means the sheet cannot later be found by tag.
     */
    override fun openUnlimitedSub(fragmentManager: FragmentManager) {
        UnlimitedSubscriptionBoughtBottomFragment().show(fragmentManager, null)
    }

    /**
     * The factory takes the target type second, before the two flags, so the arguments are
     * reordered here from this method's signature.
     */
    override fun book(id: Int, startAction: Boolean, isFromMyBooks: Boolean, targetType: Constants.TargetType): FragmentScreen =
        FragmentScreen { BookFragment.create(id, targetType, startAction, isFromMyBooks) }

    override fun statistic(): FragmentScreen = FragmentScreen { StatisticFragment() }

    /**
     * The restorePurchases flag is forwarded as is, so the settings screen itself decides whether
     * to start a restore.
     */
    override fun settings(restorePurchases: Boolean): FragmentScreen =
        FragmentScreen { SettingsFragment.create(restorePurchases) }

    override fun editProfile(): FragmentScreen = FragmentScreen { EditProfileFragment() }

    override fun changePassword(): FragmentScreen = FragmentScreen { ChangePasswordFragment() }

    override fun follows(): FragmentScreen = FragmentScreen { FollowsFragment() }

    override fun group(id: Int): FragmentScreen = FragmentScreen { GroupFragment.create(id) }

    override fun notificationSettings(): FragmentScreen = FragmentScreen { NotificationSettingsFragment() }

    override fun bookmarks(): FragmentScreen = FragmentScreen { BookmarksFragment() }

    override fun benefits(): FragmentScreen = FragmentScreen { MyBenefitsFragment() }

    override fun allReviews(): FragmentScreen = FragmentScreen { MyReviewsFragment() }

    /**
     * A null locator is passed through to the reader, which receives no saved position in that
     * case.
     */
    override fun reader(bookId: Int, locator: Locator?): FragmentScreen =
        FragmentScreen { ReaderFragment.create(bookId, locator) }

    /**
     * The title is nullable, while the request string is required and passed as is.
     */
    override fun requestBooks(request: String, title: String?): FragmentScreen =
        FragmentScreen { BooksByRequestFragment.create(request, title) }

    override fun unlimitedSubscription(): FragmentScreen = FragmentScreen { UnlimitedSubscriptionFragment.create() }

    /**
     * The book name travels with the id, so the after-book screen has a name to show.
     */
    override fun afterbook(bookId: Int, bookName: String): FragmentScreen =
        FragmentScreen { AfterbookFragment.create(bookId, bookName) }
}
