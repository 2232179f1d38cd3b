/*
 * Loads a URL into an ImageView through Glide with a placeholder, automatic disk caching, optional
 * extra options, an optional target size and an error drawable.
 */
package ru.elretix.droid.shared.utils

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.BaseRequestOptions
import ru.elretix.droid.shared.R

fun ImageView.load(
    link: String?,
    placeholder: Int = R.drawable.placeholder,
    error: Int = R.drawable.placeholder,
    requestOptions: BaseRequestOptions<*>? = null,
    override: Pair<Int, Int>? = null
) {
    // Clears the previous image first so a reused view does not show stale content while the new
    // request runs.
    setImageDrawable(null)

    var requestManager = Glide
        .with(this)
        .load(link)
        .placeholder(placeholder)
        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)

    // These options are applied after the placeholder and cache strategy, so they can replace
    // either of them.
    requestOptions?.let {
        requestManager = requestManager.apply(it)
    }

    override?.let {
        requestManager = requestManager.override(it.first, it.second)
    }

    requestManager
        .error(error)
        .into(this)
}
