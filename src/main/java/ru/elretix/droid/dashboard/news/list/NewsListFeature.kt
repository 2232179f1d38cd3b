/*
 * Drives a news list screen that can be filtered by tag. Each message goes to the reducer, which
 * returns a new state and optionally a command. The command handler runs that command, such as
 * fetching tags or reporting an error, and sends its result back as a message. The bootstrapper
 * turns the paginator's state and error flows into messages, so list content reaches state only
 * through them. Startup sends GetTags, and a successful tag load triggers the first paginator
 * refresh.
 */
package ru.elretix.droid.dashboard.news.list

import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.map
import ru.elretix.droid.shared.entity.NewsPresentation
import ru.elretix.droid.shared.entity.Pictures
import ru.elretix.droid.shared.entity.Selectable
import ru.elretix.droid.shared.entity.Selection
import ru.elretix.droid.shared.repos.NewsRepository
import ru.elretix.droid.shared.ui.base.elm.ErrorHandler
import ru.elretix.droid.shared.ui.base.elm.Paginator
import ru.elretix.droid.shared.ui.base.elm.SideEffect
import ru.elretix.droid.shared.ui.base.elm.Update
import ru.elretix.droid.shared.ui.base.elm.ViewModelFeature

class NewsListFeature(
    errorHandler:      ErrorHandler,
    newsRepository:    NewsRepository,
    selectedTagContainer: SelectedTagContainer,
    private val paginator: Paginator<NewsPresentation>
) : ViewModelFeature<NewsListFeature.State, NewsListFeature.Cmd, NewsListFeature.Msg, String>(
    State(),
    initialMessages = setOf(Msg.GetTags),
    reducer      = { msg, state ->

        when (msg) {

            // Only forwards the request to the paginator and leaves state unchanged; the added
            // page arrives later as SetPagingState.
            Msg.LoadMore -> {
                paginator.accept(Paginator.Wish.LoadMore())
                Update()
            }

            is Msg.SetError -> Update(cmd = Cmd.SetError(msg.throwable))

            is Msg.SetPagingState -> Update(
                state = state.copy(
                    isEmptyLoading = msg.pagingState is Paginator.State.EmptyProgress || msg.pagingState is Paginator.State.RefreshProgress || msg.pagingState is Paginator.State.Null,
                    isErrorVisible = msg.pagingState is Paginator.State.PageError && msg.pagingState.data.isEmpty(),
                    isNewPageLoading = msg.pagingState is Paginator.State.NewPageProgress,
                    news = msg.pagingState.list
                )
            )

            // TAG ----------------------------------------------------------------------------------
            Msg.GetTags -> {
                // The spinner shows only while no tags are held, so a retry keeps already loaded
                // tags visible.
                Update(
                    state = state.copy(
                        isTagsLoading = state.tags.isEmpty(),
                        isTagsErrorVisible = false
                    ),
                    cmd = Cmd.GetTags
                )
            }

            // The error shows only if no tags were ever loaded; tags that are already present stay
            // on screen.
            Msg.GetTagsFailure -> {
                Update(
                    state = state.copy(
                        isTagsLoading = false,
                        isTagsErrorVisible = state.tags.isEmpty()
                    )
                )
            }

            is Msg.SetTags     -> {
                // A fresh tag list resets the filter to null before the refresh is requested,
                // which matches the "Все" entry being inserted as selected.
                selectedTagContainer.tagId = null
                paginator.accept(Paginator.Wish.Refresh())

                // The fetched tags are converted to Selectable and then a synthetic entry with
                // TAG_ALL_ID is placed at index 0, preselected.
                val tags = with(Selectable) { msg.tags.toSelectables() }.toMutableList()
                tags.add(
                    0, Selectable(
                        Selection(
                            TAG_ALL_ID,
                            "Все",
                            null,
                            null,
                            null,
                            Pictures.empty(),
                            0
                        ), true
                    )
                )
                Update(
                    state = state.copy(
                        isTagsLoading      = false,
                        tags               = tags
                    )
                )
            }

            is Msg.SelectTag -> {
                // Choosing TAG_ALL_ID stores null in the container, and any other id is stored as
                // is; the container is set before the refresh is requested.
                selectedTagContainer.tagId = if (msg.tagId != TAG_ALL_ID) msg.tagId else null
                paginator.accept(Paginator.Wish.Refresh())
                // Only entries whose id equals msg.tagId become selected, and every other entry is
                // cleared. For example, -23 selects just "Все"; an id that matches nothing leaves
                // no tag selected.
                val tags = state.tags.map { t ->
                    t.copy(isSelected = t.item.id == msg.tagId)
                }
                Update(
                    state = state.copy(
                        tags = tags
                    )
                )
            }

        }
    },
    commandHandler     = { cmd ->

        when (cmd) {

            is Cmd.SetError -> SideEffect(news = errorHandler.proceed(cmd.throwable))

            // Any exception from getTags becomes GetTagsFailure plus error news, while success
            // becomes SetTags.
            Cmd.GetTags     -> runCatching {
                newsRepository.getTags()
            }.fold(onSuccess = { TagList ->
                SideEffect(msg = Msg.SetTags(TagList))
            }, onFailure = { t ->
                SideEffect(msg = Msg.GetTagsFailure, news = errorHandler.proceed(t))
            })

        }
    },
    bootstrapper      = setOf(
        paginator.state.map { Msg.SetPagingState(it) },
        paginator.error.map { Msg.SetError(it) }
    ),
) {

    // Screen state. News flags are derived only from paginator states, and tag flags only from the
    // tag messages.
    data class State(
        val isEmptyLoading     : Boolean = true,
        val isErrorVisible     : Boolean = false,
        val isNewPageLoading   : Boolean = false,
        val news               : List<NewsPresentation> = emptyList(),

        // Tag -------------------
        val isTagsLoading     : Boolean = true,
        val isTagsErrorVisible: Boolean = false,
        val tags              : List<Selectable<Selection>> = emptyList(),
    )

    sealed class Msg {
        object LoadMore : Msg()
        /**
         * The reducer sets isEmptyLoading for EmptyProgress, RefreshProgress or Null. It shows the
         * full-screen error only for a PageError whose data is empty, and sets isNewPageLoading
         * for NewPageProgress.
         */
        data class SetPagingState(val pagingState: Paginator.State<NewsPresentation>) : Msg()
        data class SetError(val throwable: Throwable) : Msg()

        // Tag --------------------------------------------------------------------------------------
        object GetTags : Msg()
        data class SetTags(val tags: List<Selection>) : Msg()
        object GetTagsFailure : Msg()
        data class SelectTag(val tagId: Int) : Msg()
    }

    sealed class Cmd {
        data class SetError(val throwable: Throwable) : Cmd()

        // Tags -------------------------------------------------------------------------------------
        object GetTags : Cmd()
    }

    // Cancels the paginator's coroutine context before the base cleanup, so its work ends with
    // this view model.
    override fun onCleared() {
        paginator.coroutineContext.cancel()
        super.onCleared()
    }

    companion object {
        /**
         * Marks the synthetic "all tags" entry, which the reducer maps to a null filter.
         */
        const val TAG_ALL_ID: Int = -23
    }

}
