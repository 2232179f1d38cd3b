/*
 * Builds ExoPlayer progressive media sources from media metadata. When the downloads map has an
 * entry keyed by the item's media URI string, the source uses that download's request; otherwise
 * it uses the URI itself. The list version builds one source per item, in list order, and joins
 * them into a single concatenating source. The last property returns the item's description with
 * the metadata bundle merged into its extras.
 */
package ru.elretix.droid.shared.utils

import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy

/**
 * If no download matches, the media URI must be non-null, or the `!!` throws.
 */
fun MediaMetadataCompat.toMediaSource(
    dataSourceFactory: DataSource.Factory,
    downloads: HashMap<String, Download>,
    errorHandlingPolicy: DefaultLoadErrorHandlingPolicy
): ProgressiveMediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
    .setLoadErrorHandlingPolicy(errorHandlingPolicy)
    .createMediaSource(
        downloads["${description.mediaUri}"]
            ?.request
            ?.toMediaItem()
            ?: MediaItem.fromUri(description.mediaUri!!)
    )

fun List<MediaMetadataCompat>.toMediaSource(
    dataSourceFactory: DataSource.Factory,
    downloads: HashMap<String, Download>,
    errorHandlingPolicy: DefaultLoadErrorHandlingPolicy
): ConcatenatingMediaSource =
    ConcatenatingMediaSource()
        .apply {
            forEach {
                addMediaSource(it.toMediaSource(dataSourceFactory, downloads, errorHandlingPolicy))
            }
        }

/**
 * `apply` changes the returned description's extras in place; if extras is null, nothing is
 * copied.
 */
val MediaMetadataCompat.fullDescription: MediaDescriptionCompat
    get() = this
        .description
        .apply { extras?.putAll(bundle) }
