/*
 * Builds four list-row binders that a multi-binding RecyclerView adapter can use to show
 * selections: three map a Selection onto different view-binding layouts, and one maps a
 * SelectionWithItems onto a row holding a nested horizontal list of books. Each binder gets diff
 * callbacks, a type check and a bind block, and reports taps through lambdas that the caller
 * passes in. Images go through the shared load extension, and book counts come from a plural
 * resource.
 */
package ru.elretix.droid.shared.list_delegates

import android.content.res.ColorStateList
import android.graphics.Color
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.rerekt.rekukler.MultiBindingAdapter
import com.rerekt.rekukler.ViewBinder
import com.rerekt.rekukler.dsl.configure
import com.rerekt.rekukler.dsl.dividerItemDecoration
import com.rerekt.rekukler.dsl.linearLayout
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.R
import ru.elretix.droid.shared.databinding.ItemSelectionBigBinding
import ru.elretix.droid.shared.databinding.ItemSelectionBinding
import ru.elretix.droid.shared.databinding.ItemSelectionListBinding
import ru.elretix.droid.shared.databinding.ItemSelectionWithChildsBinding
import ru.elretix.droid.shared.entity.Selection
import ru.elretix.droid.shared.entity.SelectionWithItems
import ru.elretix.droid.shared.utils.getDp
import ru.elretix.droid.shared.utils.load

fun selection(
    onClick: (id: Int, title: String) -> Unit
) = ViewBinder<Selection, ItemSelectionBinding>(
    R.layout.item_selection, ItemSelectionBinding::bind,
    areItemsTheSame = { old, new -> old == new },
    areContentsTheSame = { old, new -> old == new },
    isHolderOfThisType = { item -> item is Selection },
    bind = { _ ->
        bindView { item ->
            setOnClickListener { _ -> onClick(item.id, item.title) }
            ivImage.setColorFilter(getColor(R.color.image_opacity))
            ivImage.load(item.pictures.original)
            tvName.text = item.title
            // The first count picks the plural form and the second fills the format, so a count of
            // 5 selects the form for 5 and prints 5.
            tvCount.text = itemView.resources.getQuantityString(R.plurals.books_count, item.count, item.count)
            // Only the exact string "Series" counts as a series; any other subtype, null included,
            // gets the selection label and the primary color.
            val isSeries = item.subtype == "Series"
            tvType.text = getString(if (isSeries) R.string.series_single else R.string.selection)
            tvType.backgroundTintList = ColorStateList.valueOf(
                ContextCompat.getColor(itemView.context, if (isSeries) R.color.greenDark else R.color.colorPrimary)
            )
        }
    }
)

fun bigSelection(
    onClick: (id: Int, title: String) -> Unit
) = ViewBinder<Selection, ItemSelectionBigBinding>(
    R.layout.item_selection_big, ItemSelectionBigBinding::bind,
    areItemsTheSame = { old, new -> old == new },
    areContentsTheSame = { old, new -> old == new },
    isHolderOfThisType = { item -> item is Selection },
    bind = { _ ->
        bindView { item ->
            setOnClickListener { _ -> onClick(item.id, item.title) }
            // When covers is null or has fewer than three entries, getOrNull yields null for the
            // missing slots, and that null is passed to load.
            ivFirst.load(item.pictures.covers?.getOrNull(0)?.original)
            ivSecond.load(item.pictures.covers?.getOrNull(1)?.original)
            ivThird.load(item.pictures.covers?.getOrNull(2)?.original)
            tvTitle.text = getString(R.string.selection_title, item.title)
            tvBooksCount.text = itemView.resources.getQuantityString(R.plurals.books_count, item.count, item.count)
        }
    }
)

/**
 * Unlike the other binders, items are matched by id alone, so an edited selection with the same id
 * updates its row in place instead of being treated as a new row.
 */
fun selectionList(
    onClick: (selection: Selection) -> Unit
) = ViewBinder<Selection, ItemSelectionListBinding>(
    R.layout.item_selection_list, ItemSelectionListBinding::bind,
    areItemsTheSame = { o, n -> o.id == n.id },
    areContentsTheSame = { old, new -> old == new },
    isHolderOfThisType = { item -> item is Selection },
    bind = { _ ->
        bindView { item ->
            item.pictures.color?.let { color ->
                root.backgroundTintList = ColorStateList.valueOf(Color.parseColor(color))
            }
            tvTitle.text = item.title
            tvBooksCount.text = itemView.resources.getQuantityString(R.plurals.books_count, item.count, item.count)
            // The first two covers feed the start and end images, and a missing cover gives null
            // just as in bigSelection.
            ivCover.load(item.pictures.covers?.getOrNull(0)?.original)
            ivCoverEnd.load(item.pictures.covers?.getOrNull(1)?.original)
            setOnClickListener { _ -> onClick(item) }
        }
    }
)

fun selectionWithChilds(
    onClick: (selectionId: Int) -> Unit,
    onBookClicked: (id: Int, title: String, type: Constants.TargetType) -> Unit,
    onLikeClicked: (id: Int, type: Constants.TargetType) -> Unit
) = ViewBinder<SelectionWithItems, ItemSelectionWithChildsBinding>(
    R.layout.item_selection_with_childs, ItemSelectionWithChildsBinding::bind,
    areItemsTheSame = { old, new -> old == new },
    areContentsTheSame = { old, new -> old == new },
    isHolderOfThisType = { item -> item is SelectionWithItems },
    bind = { selection ->
        onAttachedToWindow {
            // A new adapter and item list are built each time the row is attached to the window,
            // so the inner list follows the selection that is bound at that moment.
            val adapter = MultiBindingAdapter(
                smallBook(
                    { id, _, type -> onBookClicked(id, selection.item.title, type) },
                    onLikeClicked
                )
            )
            adapter.setItems(selection.items)
            rvBooks.configure(adapter) {
                linearLayout {
                    orientation = RecyclerView.HORIZONTAL
                    // The row view can be attached again after recycling, and this check stops a
                    // second 8 dp divider from stacking onto the same RecyclerView.
                    if (rvBooks.itemDecorationCount == 0) {
                        dividerItemDecoration(getDp(8), 0)
                    }
                }
            }
            // Clearing the animator turns off change and move animations in the inner list.
            rvBooks.itemAnimator = null
        }
        bindView { item ->
            // "Show all" is offered only when the preview holds exactly 10 items
            tvShowAll.isVisible = item.items.size == 10
            // The listener is set on every row, but rows holding 9 or 11 items ignore the tap.
            setOnClickListener { _ ->
                if (item.items.size == 10) {
                    onClick(item.item.id)
                }
            }
            tvName.text = item.item.title
        }
    }
)
