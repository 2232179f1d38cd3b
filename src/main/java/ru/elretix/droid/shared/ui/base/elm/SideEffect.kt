/*
 * Result of handling a message, carrying an optional follow-up message, a news value and a flow of
 * messages; the factories set only one of them.
 */
package ru.elretix.droid.shared.ui.base.elm

import kotlinx.coroutines.flow.Flow

data class SideEffect<Msg : Any, News : Any>(val msg: Msg? = null, val news: News? = null, val msgFlow: Flow<Msg>? = null) {
    companion object {
        fun <Msg : Any, News : Any> msg(msg: Msg) = SideEffect<Msg, News>(msg = msg)
        fun <Msg : Any, News : Any> news(news: News) = SideEffect<Msg, News>(news = news)
    }
}
