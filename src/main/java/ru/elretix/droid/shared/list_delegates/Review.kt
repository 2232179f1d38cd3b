/*
 * Builds the list delegates that draw review items through rekukler's ViewBinder. review and
 * reviewInBook send ReviewPresentation items through the shared private bind, which fills grade,
 * author, round avatar and text, and sets a click listener only on the user's own reviews.
 * fullReview fills its own layout for FullReviewPresentation and adds the reviewed book's cover
 * and title. Each factory gives the adapter an identity checker and a content checker for diffing
 * items.
 */
package ru.elretix.droid.shared.list_delegates

import android.view.View
import com.bumptech.glide.request.RequestOptions
import com.rerekt.rekukler.ViewBinder
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.R
import ru.elretix.droid.shared.databinding.ItemBookReviewBinding
import ru.elretix.droid.shared.databinding.ItemReviewBinding
import ru.elretix.droid.shared.databinding.ItemReviewInBookBinding
import ru.elretix.droid.shared.entity.review.FullReviewPresentation
import ru.elretix.droid.shared.entity.review.ReviewPresentation
import ru.elretix.droid.shared.utils.load

/**
 * Items match by id and their contents compare by equality, so an edited review with the same id
 * is rebound in place. Its divider is then hidden.
 */
fun review(onEditClick: (ReviewPresentation) -> Unit) =
    ViewBinder<ReviewPresentation, ItemReviewBinding>(
        type = ItemReviewBinding::bind,
        layoutId = R.layout.item_review,
        typeChecker = { item -> item is ReviewPresentation },
        sameItemChecker = { lhs, rhs -> lhs.id == rhs.id },
        detailsChecker = { lhs, rhs -> lhs == rhs },
        viewBinderHelper = {
            bindView { item ->
                bind(
                    this,
                    item,
                    editClickListener = { onEditClick(it) }
                )
                divider.visibility = View.GONE
            }
        }
    )

/**
 * The identity check uses full equality, so any changed field makes the diff treat the review as a
 * new item. No edit callback is passed, so an own review gets the default listener, which does
 * nothing.
 */
fun reviewInBook() =
    ViewBinder<ReviewPresentation, ItemReviewInBookBinding>(
        type = ItemReviewInBookBinding::bind,
        layoutId = R.layout.item_review_in_book,
        typeChecker = { item -> item is ReviewPresentation },
        sameItemChecker = { lhs, rhs -> lhs == rhs },
        detailsChecker = { lhs, rhs -> lhs == rhs },
        viewBinderHelper = {
            bindView { item ->
                bind(
                    review,
                    item
                )
            }
        }
    )

/**
 * Called from every bindView of review and reviewInBook, so it must set or clear every listener
 * and field it touches.
 */
private fun bind(
    binding: ItemReviewBinding,
    item: ReviewPresentation,
    editClickListener: (ReviewPresentation) -> Unit = {}
) {
    // Only the user's own review reacts to clicks
    if (item.isOwn) {
        binding.root.setOnClickListener { editClickListener(item) }
    } else {
        // Holders are reused, so without this a holder that once showed an own review would keep
        // that review's listener.
        binding.root.setOnClickListener(null)
    }
    binding.tvGrade.text = item.rating.toString()
    binding.tvAuthorName.text = item.authorName
    binding.ivAvatar.load(
        link = item.avatarUrl,
        error = R.drawable.ic_user,
        placeholder = R.drawable.ic_user,
        requestOptions = RequestOptions().circleCrop()
    )
    binding.tvText.text = item.text
}

fun fullReview(
    onBookClicked: (bookId: Int, targetType: Constants.TargetType) -> Unit,
    onEditClick: (FullReviewPresentation) -> Unit
) =
    ViewBinder<FullReviewPresentation, ItemBookReviewBinding>(
        type = ItemBookReviewBinding::bind,
        layoutId = R.layout.item_book_review,
        typeChecker = { item -> item is FullReviewPresentation },
        sameItemChecker = { lhs, rhs -> lhs.id == rhs.id },
        detailsChecker = { lhs, rhs -> lhs == rhs },
        viewBinderHelper = {
            bindView { item ->
                fun onBookClick() {
                    // Uses the item captured when this row was bound.
                    onBookClicked(item.target.bookId, item.target.type)
                }

                ivBook.load(item.target.imageUrl)
                tvBookName.text = item.target.title
                ivAvatar.load(
                    link = item.avatarUrl,
                    error = R.drawable.ic_user,
                    placeholder = R.drawable.ic_user,
                    requestOptions = RequestOptions().circleCrop()
                )
                tvAuthorName.text = item.authorName
                tvGrade.text = item.rating.toString()
                tvText.text = item.text
                ivBook.setOnClickListener { onBookClick() }
                tvBookName.setOnClickListener { onBookClick() }
                // Unlike review, this listener is set with no isOwn check, so onEditClick fires
                // for every item.
                setOnClickListener { _ -> onEditClick(item) }
            }
        }
    )
