/*
 * Declares the Retrofit service for the audiobook backend, where every suspend function maps to
 * one HTTP endpoint and Retrofit builds each request from the parameter annotations. The response
 * body is converted into the declared entity type. Almost every path is built from the companion's
 * version constant, so the final URL is BASE_URL, then "v6/", then the resource path. Several
 * endpoints are declared more than once, with different arguments or result types, because one
 * server route returns different shapes depending on its parameters. Only getProfile passes an
 * Authorization header explicitly in this interface.
 */
package ru.elretix.droid.shared.network

import com.google.gson.JsonElement

import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONArray

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

import ru.elretix.droid.shared.entity.AllBookmarksResponse
import ru.elretix.droid.shared.entity.AudioBookWithChapters
import ru.elretix.droid.shared.entity.Author
import ru.elretix.droid.shared.entity.BookFiles
import ru.elretix.droid.shared.entity.BookNetwork
import ru.elretix.droid.shared.entity.BookmarksResponse
import ru.elretix.droid.shared.entity.Config
import ru.elretix.droid.shared.entity.CreatedBookmark
import ru.elretix.droid.shared.entity.CreatedInvitation
import ru.elretix.droid.shared.entity.Follow
import ru.elretix.droid.shared.entity.GiftResponse
import ru.elretix.droid.shared.entity.Group
import ru.elretix.droid.shared.entity.HistoryResponse
import ru.elretix.droid.shared.entity.LikeAudiobooksResult
import ru.elretix.droid.shared.entity.MessageResponse
import ru.elretix.droid.shared.entity.ObjectResponse
import ru.elretix.droid.shared.entity.ObjectsCountNetwork
import ru.elretix.droid.shared.entity.ObjectsResponse
import ru.elretix.droid.shared.entity.OwnGiftsResponse
import ru.elretix.droid.shared.entity.Popup
import ru.elretix.droid.shared.entity.PrepurchaseResponse
import ru.elretix.droid.shared.entity.Profile
import ru.elretix.droid.shared.entity.QueriesNetwork
import ru.elretix.droid.shared.entity.RequestBooks
import ru.elretix.droid.shared.entity.Sale
import ru.elretix.droid.shared.entity.Selection
import ru.elretix.droid.shared.entity.StatisticNetwork
import ru.elretix.droid.shared.entity.StoreFrontResponse
import ru.elretix.droid.shared.entity.Subscription
import ru.elretix.droid.shared.entity.Survey
import ru.elretix.droid.shared.entity.Ticket
import ru.elretix.droid.shared.entity.TicketsResponse
import ru.elretix.droid.shared.entity.TokenRemoteEntity
import ru.elretix.droid.shared.entity.review.ReviewNetwork
import ru.elretix.droid.shared.network.entity.DefaultResponse

interface MainApiClient {

    /**
     * Both values are compile-time constants so they can be used inside annotation arguments;
     * BASE_URL ends with a slash, which Retrofit requires for relative paths such as
     * "v6/users/login" to resolve under it.
     */
    companion object {
        const val BASE_URL = "https://api.audiobooks.example/"
        const val API_VERSION = "v6"
    }

    /**
     * signUp and signIn send a caller-built raw body unchanged, so the caller chooses the content
     * type and field names; both decode the reply as a TokenRemoteEntity.
     */
    @POST("$API_VERSION/users/register")
    suspend fun signUp(@Body body: RequestBody): TokenRemoteEntity

    @POST("$API_VERSION/users/login")
    suspend fun signIn(@Body body: RequestBody): TokenRemoteEntity

    @FormUrlEncoded
    @POST("$API_VERSION/users/login/google")
    suspend fun signInGoogle(
        @Field("client_id") client_id: String,
        @Field("access_token") access_token: String
    ): TokenRemoteEntity

    @FormUrlEncoded
    @POST("$API_VERSION/users/login/facebook")
    suspend fun signInFacebook(@Field("access_token") access_token: String): TokenRemoteEntity

    /**
     * This posts to the same route that getConfig reads, and updateNotificationsConfig writes to
     * it as well; only the form fields that are sent differ, and the updated Config comes back.
     */
    @FormUrlEncoded
    @POST("$API_VERSION/users/config")
    suspend fun updateFcmToken(@Field("android_firebase_token") token: String): Config

    @POST("$API_VERSION/users/reset")
    suspend fun resetPassword(@Body body: RequestBody): DefaultResponse

    @GET("$API_VERSION/users/config")
    suspend fun getConfig(): Config

    @GET("$API_VERSION/users/history")
    suspend fun getHistory(): HistoryResponse

    @FormUrlEncoded
    @POST("$API_VERSION/users/config")
    suspend fun updateNotificationsConfig(
        @Field("pushes_system_enable") pushes_system_enable: Boolean,
        @Field("pushes_groups_enable") pushes_groups_enable: Boolean,
        @Field("pushes_promo_enable") pushes_promo_enable: Boolean,
        @Field("email_system_enable") email_system_enable: Boolean,
        @Field("email_groups_enable") email_groups_enable: Boolean,
        @Field("email_promo_enable") email_promo_enable: Boolean
    ): Config

    /**
     * Receipt and signature go in the form body, while the target goes in the query string; any
     * argument left at null is omitted, so calling with no arguments posts an empty form.
     */
    @FormUrlEncoded
    @POST("$API_VERSION/verify/android")
    suspend fun verify(
        @Field("receipt") receipt: String? = null,
        @Field("signature") signature: String? = null,
        @Query("target_id") target_id: Int? = null,
        @Query("target_type") type: String? = null
    ): DefaultResponse


    @GET("$API_VERSION/promocodes")
    suspend fun getPromo(@Query("code") promoCode: String): MessageResponse

    /**
     * This uses the same route as getBoughtBooks, but function=count makes the server reply with a
     * count object instead of the purchase list.
     */
    @GET("$API_VERSION/users/purchases")
    suspend fun getBoughtBooksCount(@Query("function") function: String = "count"): ObjectsCountNetwork

    /**
     * Items come back as raw JsonElement values, so the caller has to decide how each purchase is
     * mapped.
     */
    @GET("$API_VERSION/users/purchases")
    suspend fun getBoughtBooks(): ObjectsResponse<JsonElement>

    @GET("$API_VERSION/storefront")
    suspend fun getStoreFront(@Query("variant") variant: String = "android"): StoreFrontResponse

    @GET("$API_VERSION/popups")
    suspend fun getPopups(): ObjectsResponse<Popup>

    /**
     * Paging uses limit and offset, for example limit 15 and offset 30 asks for the third page of
     * 15. Null id, type or filters are left out of the URL, and filters is sent as the string form
     * of the JSONArray.
     */
    @GET("$API_VERSION/groups")
    suspend fun getGroups(
        @Query("id") id: Int? = null,
        @Query("type") type: String? = null,
        @Query("limit") limit: Int = 15,
        @Query("offset") offset: Int,
        @Query("filters") filters: JSONArray? = null
    ): ObjectsResponse<Selection>

    /**
     * This hits the same groups route but requires an id and decodes a single Group, which carries
     * the books; sort is serialised the same way as filters.
     */
    @GET("$API_VERSION/groups")
    suspend fun getGroupBooks(
        @Query("id") selectionId: Int,
        @Query("type") type: String? = null,
        @Query("limit") limit: Int = 15,
        @Query("offset") offset: Int = 0,
        @Query("filters") filters: JSONArray? = null,
        @Query("sort") sort: JSONArray? = null
    ): ObjectResponse<Group>

    /**
     * The path has no version prefix and comes whole from the caller, typically a request string
     * taken from another response, and it is resolved against BASE_URL.
     */
    @GET("{request}")
    suspend fun getBooksByRequest(
        @Path("request") request: String,
        @Query("limit") limit: Int = 15,
        @Query("offset") offset: Int = 0,
        @Query("filters") filters: JSONArray? = null
    ): RequestBooks

    @GET("$API_VERSION/search")
    suspend fun search(@Query("query") query: String): ObjectsResponse<BookNetwork>


    /**
     * The token is sent exactly as given, so the caller must supply the complete header value,
     * including any scheme prefix.
     */
    @GET("$API_VERSION/users/profile")
    suspend fun getProfile(@Header("Authorization") token: String): ObjectResponse<Profile>

    /**
     * uploadAvatar, editProfile and editPassword all post to users/save; what changes is the
     * encoding, multipart here and a form in the other two, and which fields are sent.
     */
    @Multipart
    @POST("$API_VERSION/users/save")
    suspend fun uploadAvatar(@Part file: MultipartBody.Part?): DefaultResponse

    @FormUrlEncoded
    @POST("$API_VERSION/users/save")
    suspend fun editProfile(
        @Field("name") name: String,
        @Field("surname") surname: String,
        @Field("birthday") birthday: String
    ): DefaultResponse

    /**
     * The argument is sent as the password form field despite its name.
     */
    @FormUrlEncoded
    @POST("$API_VERSION/users/save")
    suspend fun editPassword(@Field("password") name: String): DefaultResponse

    @GET("$API_VERSION/audiobooks/bestsellers")
    suspend fun getBestsellers(
        @Query("limit") limit: Int = 15,
        @Query("offset") offset: Int
    ): ObjectsResponse<BookNetwork>

    @GET("$API_VERSION/audiobooks/forticket")
    suspend fun getEditorsChoiceBooks(
        @Query("limit") limit: Int = 15,
        @Query("offset") offset: Int
    ): ObjectsResponse<BookNetwork>

    @GET("$API_VERSION/audiobooks/recommended")
    suspend fun getRecommendedBooks(
        @Query("limit") limit: Int = 15,
        @Query("offset") offset: Int
    ): ObjectsResponse<BookNetwork>

    /**
     * The similar-books list is keyed by both target_id and target_type, so the same id can refer
     * to different objects depending on the type string.
     */
    @GET("$API_VERSION/audiobooks/similar")
    suspend fun getSameBooks(
        @Query("target_id") target_id: Int,
        @Query("target_type") targetType: String,
        @Query("limit") limit: Int = 15,
        @Query("offset") offset: Int
    ): ObjectsResponse<BookNetwork>

    /**
     * getBookWithChapters reads the playlist structure for an id, and getBookContent reads the
     * files bundle for the same id.
     */
    @GET("$API_VERSION/bundles/playlist")
    suspend fun getBookWithChapters(@Query("id") id: Int): AudioBookWithChapters

    @GET("$API_VERSION/bundles/content")
    suspend fun getBookContent(@Query("id") id: Int): BookFiles

    /**
     * With the default limit 0 this fetches the author record without a page of books;
     * getAuthorBooks reuses the route with limit 15 to page through them.
     */
    @GET("$API_VERSION/authors")
    suspend fun getAuthor(
        @Query("id") id: Int,
        @Query("limit") limit: Int = 0,
        @Query("offset") offset: Int = 0
    ): ObjectResponse<Author>

    @GET("$API_VERSION/authors")
    suspend fun getAuthorBooks(
        @Query("id") id: Int,
        @Query("limit") limit: Int = 15,
        @Query("offset") offset: Int
    ): ObjectResponse<Author>

    /**
     * This sends a purchase receipt so the server can restore earlier purchases; unlike verify,
     * the receipt is required.
     */
    @FormUrlEncoded
    @POST("$API_VERSION/recovery/android")
    suspend fun restore(@Field("receipt") receipt: String): DefaultResponse

    @GET("$API_VERSION/follows")
    suspend fun getFollows(): ObjectsResponse<Follow>

    @GET("$API_VERSION/audiobooks")
    suspend fun getAudioBook(@Query("id") id: Int): ObjectResponse<BookNetwork>

    @GET("$API_VERSION/books")
    suspend fun getTextBook(@Query("id") id: Int): ObjectResponse<BookNetwork>

    @GET("$API_VERSION/users/subscribes")
    suspend fun getAllBooksSubscriptions(): ObjectsResponse<Ticket>

    @GET("$API_VERSION/subscriptions")
    suspend fun getAllSubscriptions(): ObjectsResponse<Subscription>

    @GET("$API_VERSION/reviews")
    suspend fun getReviews(
        @Query("target_id") targetId: Int,
        @Query("target_type") targetType: String
    ): ObjectsResponse<ReviewNetwork>

    /**
     * Reviews are filtered by user instead of by target, and items stay raw JsonElement values
     * because they can belong to different target types.
     */
    @GET("$API_VERSION/reviews")
    suspend fun getAllReviews(@Query("user_id") userId: Int): ObjectsResponse<JsonElement>

    /**
     * The target is identified in the query string while the review text travels in the form body;
     * the reply is decoded as a list of reviews.
     */
    @FormUrlEncoded
    @POST("$API_VERSION/reviews/create")
    suspend fun addReview(
        @Query("target_id") targetId: Int,
        @Query("target_type") targetType: String,
        @Field("text") text: String
    ): ObjectsResponse<ReviewNetwork>

    @FormUrlEncoded
    @POST("$API_VERSION/reviews/edit")
    suspend fun editReview(
        @Query("id") id: Int,
        @Field("text") text: String
    ): ObjectsResponse<ReviewNetwork>

    /**
     * The rating is set with a GET request, and the whole payload travels in the query string.
     */
    @GET("$API_VERSION/ratings/set")
    suspend fun addReviewRating(
        @Query("target_id") targetId: Int,
        @Query("target_type") targetType: String,
        @Query("rating") rating: Int
    ): ObjectsResponse<ReviewNetwork>

    @GET("$API_VERSION/reviews/delete")
    suspend fun deleteReview(@Query("id") id: Int): ObjectsResponse<ReviewNetwork>

    @GET("$API_VERSION/users/sales")
    suspend fun getSales(): ObjectsResponse<Sale>

    @GET("$API_VERSION/surveys")
    suspend fun getSurveys(): ObjectsResponse<Survey>

    /*Подписка на книгу*/
    @GET("$API_VERSION/follows/create")
    suspend fun follow(
        @Query("target_id") targetId: Int,
        @Query("target_type") targetType: String
    ): DefaultResponse

    /*удаление подписки на книгу*/
    @GET("$API_VERSION/follows/delete")
    suspend fun unfollow(
        @Query("target_id") targetId: Int,
        @Query("target_type") targetType: String
    ): DefaultResponse

    /*реализация поисковых рекомендаций*/
    @GET("$API_VERSION/search/queries")
    suspend fun getPopularQueries(): QueriesNetwork

    /*лайки книг*/
    @GET("$API_VERSION/likes/like")
    suspend fun like(@Query("target_id") targetId: Int, @Query("target_type") targetType: String, @Query("key") key: String = "like"): Any

    /*убирает аудиокнигу из лайков*/
    @GET("$API_VERSION/likes/dislike")
    suspend fun dislike(@Query("target_id") targetId: Int, @Query("target_type") targetType: String): Any

    /**
     * Favourites are read through the likes route that like and dislike change, so a fresh call
     * here reflects those changes.
     */
    @GET("$API_VERSION/likes")
    suspend fun getFavoriteBooks(): LikeAudiobooksResult

    @GET("$API_VERSION/users/statistics")
    suspend fun getStatistic(): StatisticNetwork

    /**
     * The confirm flag defaults to true and is sent in the query of an otherwise empty POST.
     */
    @POST("$API_VERSION/users/delete")
    suspend fun deleteAccount(@Query("confirm") confirm: Boolean = true): DefaultResponse

    /**
     * The target type is required, and the id is dropped from the URL when it is null.
     */
    @GET("$API_VERSION/statistics/prepurchase/create")
    suspend fun prepurchase(@Query("target_type") type: String, @Query("target_id") id: Int? = null): PrepurchaseResponse

    /**
     * offset has no default, so every caller must choose the page; a null tagId removes the tag
     * filter, and the raw JSON is returned for the caller to parse.
     */
    @GET("$API_VERSION/news")
    suspend fun getNews(@Query("limit") limit: Int = 15, @Query("offset") offset: Int, @Query("tag") tagId: Int?): JsonElement

    /**
     * sendPlayerPlay, sendPlayerPause and sendPlayerStop share the same parameter list: the
     * position is given as chapter, part and time, and a null timestamp is omitted, leaving timing
     * to the server.
     */
    @GET("$API_VERSION/statistics/player/play")
    suspend fun sendPlayerPlay(
        @Query("target_id") bookId: Int,
        @Query("target_type") targetType: String = "Audiobook",
        @Query("chapter") chapter: Int,
        @Query("part") part: Int,
        @Query("time") time: Long,
        @Query("timestamp") timestamp: Long? = null
    ): DefaultResponse

    @GET("$API_VERSION/statistics/player/pause")
    suspend fun sendPlayerPause(
        @Query("target_id") bookId: Int,
        @Query("target_type") targetType: String = "Audiobook",
        @Query("chapter") chapter: Int,
        @Query("part") part: Int,
        @Query("time") time: Long,
        @Query("timestamp") timestamp: Long? = null
    ): DefaultResponse

    @GET("$API_VERSION/statistics/player/stop")
    suspend fun sendPlayerStop(
        @Query("target_id") bookId: Int,
        @Query("target_type") targetType: String = "Audiobook",
        @Query("chapter") chapter: Int,
        @Query("part") part: Int,
        @Query("time") time: Long,
        @Query("timestamp") timestamp: Long? = null
    ): DefaultResponse

    /**
     * getBookmarks narrows the list to one target_id, while getAllBookmarks calls the same route
     * without it and decodes a different response type.
     */
    @GET("$API_VERSION/bookmarks")
    suspend fun getBookmarks(
        @Query("target_type") targetType: String = "Audiobook",
        @Query("target_id") targetId: Int
    ): BookmarksResponse

    @GET("$API_VERSION/bookmarks")
    suspend fun getAllBookmarks(@Query("target_type") targetType: String = "Audiobook"):
            AllBookmarksResponse

    /**
     * Every bookmark field travels in the query string rather than the POST body; the created
     * bookmark is returned so the caller can keep its id for deleteBookmark.
     */
    @POST("$API_VERSION/bookmarks/create")
    suspend fun addBookmark(
        @Query("target_id") targetId: Int,
        @Query("target_type") targetType: String = "Audiobook",
        @Query("part") part: Int,
        @Query("chapter") chapter: Int,
        @Query("time") time: Long
    ): CreatedBookmark

    @POST("$API_VERSION/bookmarks/delete")
    suspend fun deleteBookmark(@Query("id") id: Int): DefaultResponse

    @GET("$API_VERSION/gifts/create")
    suspend fun createGift(
        @Query("target_id") targetId: Int,
        @Query("target_type") targetType: String
    ): GiftResponse

    @GET("$API_VERSION/users/gifts")
    suspend fun getGifts(): OwnGiftsResponse

    @POST("$API_VERSION/invites/attach")
    suspend fun submitInvitation(@Query("id") invitationId: Int): MessageResponse

    /**
     * This is the groups route again, decoded as one object that wraps a nested list of raw
     * JsonElement children; its paging and filter rules are the same as in getGroups.
     */
    @GET("$API_VERSION/groups")
    suspend fun getGroupsWithChilds(
        @Query("id") id: Int? = null,
        @Query("type") type: String? = null,
        @Query("limit") limit: Int = 15,
        @Query("offset") offset: Int,
        @Query("filters") filters: JSONArray? = null
    ): ObjectResponse<ObjectsResponse<JsonElement>>

    @GET("$API_VERSION/invites/create")
    suspend fun getInvitationLink(): CreatedInvitation


    @GET("$API_VERSION/users/tickets")
    suspend fun getTickets(): TicketsResponse

    /**
     * The survey id goes in the query, and the JSONArray answer is sent as a single form field
     * holding its string form.
     */
    @FormUrlEncoded
    @POST("$API_VERSION/surveys/response")
    suspend fun sendSurvey(
        @Query("survey_id") survey_id: Int,
        @Field("response") response: JSONArray
    ): ObjectsResponse<Survey>
}
