/*
 * Fetches news pages and tag lists through the API client. News arrive as a raw JSON string, which
 * Gson parses into one of two response shapes before the mapper turns the items into presentation
 * objects.
 */
package ru.elretix.droid.shared.repos

import com.google.gson.Gson
import ru.elretix.droid.shared.converters.NewsToNewsPresentationMapper
import ru.elretix.droid.shared.entity.NewsPresentation
import ru.elretix.droid.shared.entity.NewsResponse
import ru.elretix.droid.shared.entity.Selection
import ru.elretix.droid.shared.entity.TagNewsResponse
import ru.elretix.droid.shared.network.MainApiClient

class NewsRepository(
  private val apiClient: MainApiClient,
  private val newsConverter: NewsToNewsPresentationMapper,
  private val gson: Gson
) {
  /**
   * Pages by limit and offset, and passes tagId to the client unchanged, including null.
   */
  suspend fun getNews(limit: Int = 15, tagId: Int?, offset: Int): List<NewsPresentation> {
    val newsJson = apiClient.getNews(limit = limit, offset = offset, tagId = tagId)
    // Falls back to the tag-wrapped response shape when the plain one can't be read
    val objects = runCatching {
      // A null objects field from this parse also triggers the fallback, because the elvis covers
      // both a thrown error and a null result; an error in the second parse propagates to the
      // caller.
      gson.fromJson(newsJson, NewsResponse::class.java).objects
    }.getOrNull() ?: gson.fromJson(newsJson, TagNewsResponse::class.java).item.objects

    return newsConverter.mapList(objects)
  }

  /**
   * Asks for every tag in a single page by using Int.MAX_VALUE as the limit, and throws if the
   * response has no objects.
   */
  suspend fun getTags(): List<Selection> =
    apiClient.getGroups(type = "tag", limit = Int.MAX_VALUE, offset = 0).objects!!
}
