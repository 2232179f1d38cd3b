/*
 * Declares the navigation screen factory: each method builds a Cicerone FragmentScreen for one
 * destination, taking the arguments that destination needs, such as ids, a search query, a title
 * or a reader Locator. Default values let callers leave out optional flags and arguments.
 */
package ru.elretix.droid.shared

import androidx.fragment.app.FragmentManager

import com.github.terrakok.cicerone.androidx.FragmentScreen

import org.readium.r2.shared.publication.Locator

import ru.elretix.droid.shared.entity.BookListType
import ru.elretix.droid.shared.entity.review.ReviewPresentation

interface Screens {
    fun splash(): FragmentScreen
    fun dashboard(subRequestUrl: String = ""): FragmentScreen
    fun auth(toGoogleLogin: Boolean = false): FragmentScreen
    fun forgotPassword(): FragmentScreen
    fun catalogTab(): FragmentScreen
    fun myBooksTab(): FragmentScreen
    fun profileTab(): FragmentScreen
    fun showcaseTab():FragmentScreen
    fun search(query: String? = null): FragmentScreen
    /**
     * targetType has no default and follows defaulted parameters, so a caller that skips
     * startAction or isFromMyBooks must pass targetType by name.
     */
    fun book(id: Int, startAction: Boolean = false, isFromMyBooks: Boolean = false, targetType: Constants.TargetType): FragmentScreen
    fun afterbook(bookId: Int, bookName:String):FragmentScreen
    fun reader(bookId: Int, locator: Locator? = null): FragmentScreen
    fun reviews(bookId: Int, type: Constants.TargetType, commonRating: Float): FragmentScreen
    fun allReviews(): FragmentScreen
    fun editReview(reviewPresentation: ReviewPresentation): FragmentScreen
    fun createReview(bookId: Int, type: Constants.TargetType): FragmentScreen
    fun booksList(type: BookListType, title: String): FragmentScreen
    fun requestBooks(request: String, title: String? = null): FragmentScreen
    fun benefits(): FragmentScreen
    fun bookmarks(): FragmentScreen
    fun follows(): FragmentScreen
    fun settings(restorePurchases: Boolean = false): FragmentScreen
    fun about(): FragmentScreen
    fun notificationSettings() : FragmentScreen
    fun editProfile(): FragmentScreen
    fun changePassword(): FragmentScreen
    fun news(): FragmentScreen
    fun statistic(): FragmentScreen
    fun unlimitedSubscription(): FragmentScreen
    /**
     * This is the only member that returns nothing. It takes a FragmentManager and acts on it
     * directly instead of returning a screen for the router.
     */
    fun openUnlimitedSub(fragmentManager: FragmentManager)
    fun subscription(): FragmentScreen
    fun author(id:Int): FragmentScreen
    fun tagBooks(tag:String): FragmentScreen
    fun group(id:Int): FragmentScreen
}
