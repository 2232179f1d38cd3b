/*
 * Builds a news paginator whose loader turns page numbers into repository offsets and filters by
 * the shared selected tag.
 */
package ru.elretix.droid.dashboard.news.list

import ru.elretix.droid.shared.entity.NewsPresentation
import ru.elretix.droid.shared.repos.NewsRepository
import ru.elretix.droid.shared.ui.base.elm.Paginator

fun newsPaginator(
    newsRepository: NewsRepository,
    selectedTagContainer: SelectedTagContainer
): Paginator<NewsPresentation> {
    return object : Paginator<NewsPresentation>(
        { page, pageSize ->
            val offset = (page - 1) * NEWS_PAGE_SIZE
            /**
             * Read on each load, so a tag change affects later fetches.
             */
            val tagId = selectedTagContainer.tagId

            newsRepository.getNews(tagId = tagId, offset = offset)
        },
    ) {}
}

/**
 * Page 3 starts at offset (3 - 1) * 15 = 30.
 */
private const val NEWS_PAGE_SIZE = 15
