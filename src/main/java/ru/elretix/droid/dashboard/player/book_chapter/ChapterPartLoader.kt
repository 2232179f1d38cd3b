/*
 * Returns the player's current playing metadata, or null when there is none; the scope argument is
 * not used.
 */
package ru.elretix.droid.dashboard.player.book_chapter

import kotlinx.coroutines.CoroutineScope
import ru.elretix.droid.dashboard.player.utils.PlayerInteractor
import ru.elretix.droid.shared.entity.PlayingMetadata

internal class ChapterPartLoader(
    private val playerInteractor: PlayerInteractor
) {
    suspend fun invoke(scope: CoroutineScope): PlayingMetadata? = playerInteractor.currentMetadata()
}
