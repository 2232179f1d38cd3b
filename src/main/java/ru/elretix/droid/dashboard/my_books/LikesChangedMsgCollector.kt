/*
 * Wraps a Msg collector so each FavoriteBookDTO emitted into it is forwarded as a LikesChanged
 * message.
 */
package ru.elretix.droid.dashboard.my_books

import kotlinx.coroutines.flow.FlowCollector
import ru.elretix.droid.dashboard.my_books.MyBooksFeature.Msg
import ru.elretix.droid.shared.entity.FavoriteBookDTO

class LikesChangedMsgCollector(
    private val collector: FlowCollector<Msg>
) : FlowCollector<FavoriteBookDTO> {

    override suspend fun emit(value: FavoriteBookDTO) {
        collector.emit(Msg.LikesChanged(value))
    }
}
