/*
 * Builds a list delegate for Follow items that shows the target's avatar and name, with separate
 * callbacks for row taps and for the subscribe button.
 */
package ru.elretix.droid.shared.list_delegates

import com.bumptech.glide.request.RequestOptions
import com.rerekt.rekukler.ViewBinder
import ru.elretix.droid.shared.R
import ru.elretix.droid.shared.databinding.ItemSubscribeBinding
import ru.elretix.droid.shared.entity.Follow
import ru.elretix.droid.shared.utils.load

fun follow(
    onClick: (Follow) -> Unit,
    onUnsubscribeClick: (Follow) -> Unit
) = ViewBinder<Follow, ItemSubscribeBinding>(
    R.layout.item_subscribe,
    ItemSubscribeBinding::bind,
    { item: Any -> item is Follow },
    { oldItem: Follow, newItem: Follow -> oldItem.id == newItem.id },
    { oldItem: Any, newItem: Any -> oldItem == newItem },
    {
        // The first comparison matches items by id only, while the second compares whole objects.
        bindView { data ->
            setOnClickListener { onClick(data) }
            // The button is always put in its true state, and its tap goes to onUnsubscribeClick.
            btnSubscribe.setState(true)
            btnSubscribe.setOnClickListener { onUnsubscribeClick(data) }
            ivAvatar.load(
                data.target?.pictures?.original,
                R.drawable.ic_user,
                R.drawable.ic_user,
                RequestOptions().circleCrop()
            )
            // Falls back to title when name is null.
            tvName.text = data.target?.name ?: data.target?.title
        }
    }
)
