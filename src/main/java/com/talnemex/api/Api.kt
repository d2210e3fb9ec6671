/*
 * Wraps a Retrofit interface of content endpoints behind methods that mostly return RxJava
 * Singles. A method calls one endpoint through the client from ApiClient.getTokenClient(), then
 * usually unwraps the response envelope with one() or list(). The product-scoped page calls keep
 * the whole list envelope, and a few calls return the raw Observable. Optional filters are sent as
 * null so Retrofit leaves the query parameter out, and id collections go out comma-joined, with an
 * empty collection sent as null. Days go out as yyyy-MM-dd in the device's time zone.
 */
package com.talnemex.api

import com.talnemex.api.util.ListItemsResponse
import com.talnemex.api.util.OneItemResponse
import com.talnemex.data.AvatarData
import com.talnemex.features.filters.dto.FilterOption
import com.talnemex.v3.dto.AccessDto
import com.talnemex.v3.dto.AndroidConfigDto
import com.talnemex.v3.dto.LeanbackRecommendationsChannelDto
import com.talnemex.v3.dto.LeanbackRecommendationsVodDto
import com.talnemex.v3.dto.BannerDto
import com.talnemex.v3.dto.BlackoutDto
import com.talnemex.v3.dto.ChannelDetailsDto
import com.talnemex.v3.dto.CollectionDto
import com.talnemex.v3.dto.CompetitionDto
import com.talnemex.v3.dto.CountryAvailabilityDto
import com.talnemex.v3.dto.MatchDetailsDto
import com.talnemex.v3.dto.NewsDto
import com.talnemex.v3.dto.NoVpaidDevicesListDto
import com.talnemex.v3.dto.PageDto
import com.talnemex.v3.dto.ProgramDto
import com.talnemex.v3.dto.ProgramEventDto
import com.talnemex.v3.dto.QuestionDto
import com.talnemex.v3.dto.RegionInfoDto
import com.talnemex.v3.dto.SearchSuggestionDto
import com.talnemex.v3.dto.SearchTopMatchDto
import com.talnemex.v3.dto.StreamDto
import com.talnemex.v3.dto.VodDto
import com.talnemex.v3.items.ContentFilters
import com.talnemex.v3.items.PlayableContent
import com.talnemex.v3.items.params.PaginationParams
import retrofit.http.GET
import retrofit.http.Path
import retrofit.http.Query
import rx.Observable
import rx.Single
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** The content calls: channels, EPG, movies and series, pages, FAQ, sports, news, search, availability. */
class Api {

    /**
     * Endpoint declarations only. Several paths appear more than once with different query sets or
     * DTO types, so the Kotlin signature alone decides which parameters are sent and how the body
     * is decoded.
     */
    interface ContentInterface {
        /**
         * The offset and limit page the list. A non-null number adds the number filter;
         * getChannelByPosition uses it to look up one channel.
         */
        @GET("/v1/channels.json")
        fun channels(@Query("page[offset]") offset: Int, @Query("page[limit]") limit: Int,
                     @Query("filter[number_eq]") number: Int?): Observable<ListItemsResponse<ChannelDetailsDto>>

        /**
         * Every filter is nullable and is dropped from the URL when null. The day is the
         * yyyy-MM-dd string built by dayFormat.
         */
        @GET("/v1/epg/events.json")
        fun events(@Query("filter[channel_id_eq]") channelId: String?, @Query("filter[program_id_eq]") programId: String?,
                   @Query("filter[day_eq]") day: String?, @Query("region_uid") regionUid: String?): Observable<ListItemsResponse<ProgramEventDto>>

        @GET("/v1/channels/{id}.json")
        fun channel(@Path("id") id: String): Observable<OneItemResponse<ChannelDetailsDto>>

        @GET("/v1/epg/events/{id}.json")
        fun event(@Path("id") id: String): Observable<OneItemResponse<ProgramEventDto>>

        @GET("/v1/epg/programs/{id}.json")
        fun program(@Path("id") id: String): Observable<OneItemResponse<ProgramDto>>

        @GET("/v1/movies/{id}.json")
        fun movie(@Path("id") id: String): Observable<OneItemResponse<VodDto>>

        /**
         * With a null episodeId this is the plain series lookup. getSeriesDetailsByEpisode sends
         * the literal id "by_episode" together with the episode filter.
         */
        @GET("/v1/series/{id}.json")
        fun series(@Path("id") id: String, @Query("filter[episode_id_eq]") episodeId: String?): Observable<OneItemResponse<VodDto>>

        /**
         * A null limit sends no page limit, which is what getCollectionById does.
         */
        @GET("/v1/collections/{id}.json")
        fun collection(@Path("id") id: String, @Query("page[limit]") limit: Int?): Observable<OneItemResponse<CollectionDto>>

        /**
         * This is the same path as collectionChannels and the two recommendation collection calls.
         * Only the declared DTO differs, so the caller must pick the method that matches the
         * collection's kind.
         */
        @GET("/v1/collections/{id}/items.json")
        fun collectionItems(@Path("id") id: String, @Query("page[limit]") limit: Int): Observable<ListItemsResponse<VodDto>>

        @GET("/v1/collections/{id}/items.json")
        fun collectionChannels(@Path("id") id: String, @Query("page[limit]") limit: Int): Observable<ListItemsResponse<ChannelDetailsDto>>

        @GET("/v1/pages.json")
        fun pages(): Observable<ListItemsResponse<PageDto>>

        @GET("/v1/pages/{id}.json")
        fun page(@Path("id") id: String): Observable<OneItemResponse<PageDto>>

        @GET("/v1/banners.json")
        fun banners(@Query("filter[page_eq]") page: String): Observable<ListItemsResponse<BannerDto>>

        /**
         * A null section leaves the section filter out, so the list covers all the platform's
         * questions.
         */
        @GET("/v1/faq/questions.json")
        fun questions(@Query("filter[platform_eq]") platform: String, @Query("filter[section_eq]") section: String?): Observable<ListItemsResponse<QuestionDto>>

        @GET("/v1/competitions/{id}.json")
        fun competition(@Path("id") id: String): Observable<OneItemResponse<CompetitionDto>>

        @GET("/v1/matches/{id}.json")
        fun match(@Path("id") id: String): Observable<OneItemResponse<MatchDetailsDto>>

        @GET("/v1/news/{id}.json")
        fun news(@Path("id") id: String): Observable<OneItemResponse<NewsDto>>

        @GET("/v1/filters.json")
        fun filters(@Query("filter[type_eq]") type: String, @Query("filter[content_type_eq]") contentType: String): Observable<ListItemsResponse<FilterOption>>

        @GET("/v1/search/suggestions.json")
        fun suggestions(@Query("query") query: String): Observable<ListItemsResponse<SearchSuggestionDto>>

        @GET("/v1/search/top_match.json")
        fun topMatch(@Query("query") query: String): Observable<ListItemsResponse<SearchTopMatchDto>>

        @GET("/v1/avatars.json")
        fun avatars(): Observable<ListItemsResponse<AvatarData>>

        @GET("/v1/availability.json")
        fun availability(): Observable<OneItemResponse<CountryAvailabilityDto>>

        @GET("/v1/region.json")
        fun region(): Observable<OneItemResponse<RegionInfoDto>>

        /**
         * The chromecast parameter is only ever sent as true: getStream turns false into null, so
         * the query is omitted.
         */
        @GET("/v1/streams/{type}/{id}.json")
        fun stream(@Path("type") type: String, @Path("id") id: String, @Query("chromecast") chromecast: Boolean?): Observable<OneItemResponse<StreamDto>>

        /**
         * The type is the same path key as in stream, taken from the content type's identity key.
         */
        @GET("/v1/access/{type}/{id}.json")
        fun access(@Path("type") type: String, @Path("id") id: String): Observable<OneItemResponse<AccessDto>>

        @GET("/v1/ads/no_vpaid_devices.json")
        fun noVpaidDevices(): Observable<OneItemResponse<NoVpaidDevicesListDto>>

        @GET("/v1/auth_config.json")
        fun authConfig(): Observable<OneItemResponse<com.talnemex.v3.dto.AuthConfigDto>>
        /**
         * These share their paths with the plain channel, movie and series lists but add the
         * product filter; their callers keep the envelope to read totals.
         */
        @GET("/v1/channels.json")
        fun channelsByProduct(@Query("filter[product_id_eq]") productId: String, @Query("page[offset]") offset: Int,
                              @Query("page[limit]") limit: Int): Observable<ListItemsResponse<ChannelDetailsDto>>

        @GET("/v1/movies.json")
        fun moviesByProduct(@Query("filter[product_id_eq]") productId: String, @Query("page[offset]") offset: Int,
                            @Query("page[limit]") limit: Int): Observable<ListItemsResponse<VodDto>>

        @GET("/v1/series.json")
        fun seriesByProduct(@Query("filter[product_id_eq]") productId: String, @Query("page[offset]") offset: Int,
                            @Query("page[limit]") limit: Int): Observable<ListItemsResponse<VodDto>>
        @GET("/v1/channels/{id}/blackouts.json")
        fun blackouts(@Path("id") channelId: String): Observable<ListItemsResponse<BlackoutDto>>

        /**
         * This is the same path as filteredMovies, with only the genre filter.
         */
        @GET("/v1/movies.json")
        fun movies(@Query("page[offset]") offset: Int, @Query("page[limit]") limit: Int,
                   @Query("filter[genre_id_in]") genreIds: String?): Observable<ListItemsResponse<VodDto>>

        @GET("/v1/matches.json")
        fun matches(@Query("filter[competition_id_eq]") competitionId: String): Observable<ListItemsResponse<MatchDetailsDto>>
        /**
         * The recommendation calls hit the plain list paths but decode into the leaner
         * recommendation DTOs.
         */
        @GET("/v1/channels.json")
        fun recommendationChannels(@Query("page[offset]") offset: Int, @Query("page[limit]") limit: Int): Observable<ListItemsResponse<LeanbackRecommendationsChannelDto>>

        @GET("/v1/movies.json")
        fun recommendationMovies(@Query("page[offset]") offset: Int, @Query("page[limit]") limit: Int): Observable<ListItemsResponse<LeanbackRecommendationsVodDto>>

        @GET("/v1/series.json")
        fun recommendationSeries(@Query("page[offset]") offset: Int, @Query("page[limit]") limit: Int): Observable<ListItemsResponse<LeanbackRecommendationsVodDto>>

        @GET("/v1/collections/{id}/items.json")
        fun recommendationVodCollection(@Path("id") id: String, @Query("page[limit]") limit: Int): Observable<ListItemsResponse<LeanbackRecommendationsVodDto>>

        @GET("/v1/collections/{id}/items.json")
        fun recommendationChannelsCollection(@Path("id") id: String, @Query("page[limit]") limit: Int): Observable<ListItemsResponse<LeanbackRecommendationsChannelDto>>

        @GET("/v1/config/android.json")
        fun androidConfig(): Observable<OneItemResponse<AndroidConfigDto>>

        /**
         * Unlike the other search calls, channel search takes no date bounds.
         */
        @GET("/v1/search/channels.json")
        fun searchChannels(@Query("query") query: String, @Query("page[offset]") offset: Int, @Query("page[limit]") limit: Int): Observable<ListItemsResponse<ChannelDetailsDto>>

        /**
         * The start and end dates are nullable and are each omitted when null, so either bound can
         * be left open.
         */
        @GET("/v1/search/movies.json")
        fun searchMovies(@Query("query") query: String, @Query("filter[start_date]") startDate: Long?, @Query("filter[end_date]") endDate: Long?,
                         @Query("page[offset]") offset: Int, @Query("page[limit]") limit: Int): Observable<ListItemsResponse<VodDto>>

        @GET("/v1/search/series.json")
        fun searchSeries(@Query("query") query: String, @Query("filter[start_date]") startDate: Long?, @Query("filter[end_date]") endDate: Long?,
                         @Query("page[offset]") offset: Int, @Query("page[limit]") limit: Int): Observable<ListItemsResponse<VodDto>>

        @GET("/v1/search/events.json")
        fun searchEvents(@Query("query") query: String, @Query("filter[start_date]") startDate: Long?, @Query("filter[end_date]") endDate: Long?,
                         @Query("page[offset]") offset: Int, @Query("page[limit]") limit: Int): Observable<ListItemsResponse<ProgramEventDto>>

        /**
         * The genre, language and country filters are comma-separated id lists, or null to omit
         * one. They are built by csv().
         */
        @GET("/v1/movies.json")
        fun filteredMovies(@Query("page[offset]") offset: Int, @Query("page[limit]") limit: Int,
                           @Query("filter[genre_id_in]") genreIds: String?, @Query("filter[language_id_in]") languageIds: String?,
                           @Query("filter[country_id_in]") countryIds: String?): Observable<ListItemsResponse<VodDto>>

        @GET("/v1/series.json")
        fun filteredSeries(@Query("page[offset]") offset: Int, @Query("page[limit]") limit: Int,
                           @Query("filter[genre_id_in]") genreIds: String?, @Query("filter[language_id_in]") languageIds: String?,
                           @Query("filter[country_id_in]") countryIds: String?): Observable<ListItemsResponse<VodDto>>

        @GET("/v1/channels.json")
        fun filteredChannels(@Query("page[offset]") offset: Int, @Query("page[limit]") limit: Int,
                             @Query("filter[genre_id_in]") genreIds: String?, @Query("filter[language_id_in]") languageIds: String?,
                             @Query("filter[country_id_in]") countryIds: String?): Observable<ListItemsResponse<ChannelDetailsDto>>
    }

    /**
     * Created once per Api instance, and every call below goes through it, so each new Api()
     * builds its own REST proxy.
     */
    private val rest: ContentInterface =
        ApiClientFactory.createRest(ContentInterface::class.java, ApiClient.getTokenClient())

    /**
     * RxJava's toSingle fails unless the Observable emits exactly one item, so an empty or
     * repeated emission becomes an error. Only the envelope's data is kept.
     */
    private fun <T> Observable<OneItemResponse<T>>.one(): Single<T> = toSingle().map { it.data }
    /**
     * This is the list counterpart of one(). Any paging metadata in the envelope is dropped, and
     * callers that need totals use toSingle() directly.
     */
    private fun <T> Observable<ListItemsResponse<T>>.list(): Single<List<T>> = toSingle().map { it.data }

    /**
     * Asks for at most one channel (offset 0, limit 1) with the given number. For example,
     * position 5 calls channels(0, 1, 5), and an empty result gives null rather than an error.
     */
    fun getChannelByPosition(position: Int): Single<ChannelDetailsDto?> =
        rest.channels(0, 1, position).list().map { it.firstOrNull() }

    fun getChannelDetails(channelId: String): Single<ChannelDetailsDto> = rest.channel(channelId).one()

    fun getChannelsCollection(collectionId: String, count: Int) = rest.collectionChannels(collectionId, count).list()

    fun getVodCollection(collectionId: String, count: Int) = rest.collectionItems(collectionId, count).list()

    /** The events of the channel on the day that holds the given moment. */
    fun getShortEventsByDay(channelId: String, day: Date, regionUid: String?) =
        rest.events(channelId, null, dayFormat().format(day), regionUid).list()

    /**
     * No day is sent, so the result is the program's events on that channel across all days.
     */
    fun getShortEventsByProgram(programId: String, channelId: String, regionUid: String?) =
        rest.events(channelId, programId, null, regionUid).list()

    fun getShortEventDetails(id: String) = rest.event(id).one()

    fun getProgramById(id: String) = rest.program(id).one()

    fun getMovieDetails(id: String) = rest.movie(id).one()

    fun getSeriesDetails(id: String) = rest.series(id, null).one()

    /**
     * The path id is the fixed string "by_episode"; the episode filter carries the actual id.
     */
    fun getSeriesDetailsByEpisode(episodeId: String) = rest.series("by_episode", episodeId).one()

    /**
     * Sends no page limit for the collection's embedded items.
     */
    fun getCollectionById(id: String) = rest.collection(id, null).one()

    fun getPages() = rest.pages().list()

    fun getPage(id: String) = rest.page(id).one()

    fun getAllBanners(page: String) = rest.banners(page).list()

    /**
     * Passes a null section so every section of the platform is returned.
     */
    fun getQuestionByPlatform(platform: String) = rest.questions(platform, null).list()

    fun getQuestionByPlatformSection(platform: String, section: String) = rest.questions(platform, section).list()

    fun getCompetition(id: String) = rest.competition(id).one()

    fun getMatchDetails(id: String) = rest.match(id).one()

    fun getNews(id: String) = rest.news(id).one()

    fun getFilterOptions(type: String, contentType: String) = rest.filters(type, contentType).list()

    fun searchSuggestions(query: String) = rest.suggestions(query).list()

    /**
     * This stays an Observable, unlike its neighbours; each emitted envelope is mapped to its data
     * list.
     */
    fun searchTopMatch(query: String): Observable<List<SearchTopMatchDto>> = rest.topMatch(query).map { it.data }

    /**
     * Returns the raw Observable of the envelope, with no unwrapping.
     */
    fun getAvatars() = rest.avatars()

    /**
     * When the country is unavailable, the Single fails with an IllegalStateException whose
     * message names the country. Otherwise the DTO passes through unchanged.
     */
    fun checkAvailability() = rest.availability().one().map { if (!it.available) throw IllegalStateException("unavailable in ${it.country}") else it }

    /**
     * Makes the same request but keeps the whole envelope and does not fail when the country is
     * unavailable; the caller reads the flag itself.
     */
    fun checkForAvailability() = rest.availability().toSingle()

    /**
     * This is a getter, so each read builds a new Single and a new request; nothing is cached.
     */
    val regionInfo: Single<RegionInfoDto>
        get() = rest.region().one()

    fun getNoVpaidDevicesList() = rest.noVpaidDevices().one()

    /** Whether the user may watch the content now (subscription, region); type is e.g. "movies". */
    fun checkIsAccessAllowed(type: String, id: String): Single<Boolean> = rest.access(type, id).one().map { it.allowed }

    /**
     * Derives the path type from the content's identity key and delegates to the string overload.
     */
    fun checkIsAccessAllowed(content: PlayableContent): Single<Boolean> = checkIsAccessAllowed(content.type.identityType.key, content.id)

    /** Where to play the content from; for a cast device when chromecast is set. */
    fun getStream(content: PlayableContent, chromecast: Boolean): Single<StreamDto> =
        rest.stream(content.type.identityType.key, content.id, chromecast.takeIf { it }).one()

    /** A page of the channels the product gives access to, with the total count. */
    fun getChannels(productId: String, offset: Int, limit: Int): Single<ListItemsResponse<ChannelDetailsDto>> =
        rest.channelsByProduct(productId, offset, limit).toSingle()

    /** A page of the movies the product gives access to, with the total count. */
    fun getMovies(productId: String, offset: Int, limit: Int): Single<ListItemsResponse<VodDto>> =
        rest.moviesByProduct(productId, offset, limit).toSingle()

    /** A page of the series the product gives access to, with the total count. */
    fun getSeries(productId: String, offset: Int, limit: Int): Single<ListItemsResponse<VodDto>> =
        rest.seriesByProduct(productId, offset, limit).toSingle()

    /**
     * Makes a new formatter per call, so no SimpleDateFormat instance is shared between threads.
     * Locale.US gives ASCII digits. With the default zone, a moment just after local midnight
     * formats as the new local day even while UTC is still on the previous one.
     */
    private fun dayFormat() = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = TimeZone.getDefault() }

    /** How users sign in and register here: login form, username kind and format, password length. */
    fun getAuthConfig() = rest.authConfig().one()
    /** The matches of a competition. */
    fun getCompetitionMatches(competitionId: String): Single<List<MatchDetailsDto>> = rest.matches(competitionId).list()

    /** The blackouts of a channel: spans when its live stream or its catch-up can't be shown. */
    fun getBlackouts(channelId: String): Single<List<BlackoutDto>> = rest.blackouts(channelId).list()

    /** A page of movies; with genre ids, only movies of one of those genres. */
    fun getMovies(offset: Int, limit: Int, genreIds: Collection<String>): Single<List<VodDto>> =
        rest.movies(offset, limit, genreIds.takeIf { it.isNotEmpty() }?.joinToString(",")).list()
    /** A page of channels, movies or series for the home-screen recommendations. */
    fun getChannels(params: PaginationParams) = rest.recommendationChannels(params.offset, params.size).list()

    /**
     * Pages come from PaginationParams, with size used as the limit.
     */
    fun getMovies(params: PaginationParams) = rest.recommendationMovies(params.offset, params.size).list()

    fun getSeries(params: PaginationParams) = rest.recommendationSeries(params.offset, params.size).list()

    /**
     * Returns the first count items of a collection as recommendation DTOs, with no offset.
     */
    fun getRecommendationsVodCollection(collectionId: String, count: Int) = rest.recommendationVodCollection(collectionId, count).list()

    fun getRecommendationsChannelsCollection(collectionId: String, count: Int) = rest.recommendationChannelsCollection(collectionId, count).list()

    fun getAndroidConfig() = rest.androidConfig().one()

    /** Search, one kind of content a page at a time; the dates (epoch ms) bound production years or air days. */
    fun searchChannels(query: String, pagination: PaginationParams) =
        rest.searchChannels(query, pagination.offset, pagination.size).list()

    /**
     * The date bounds are epoch milliseconds, passed through as given. A null bound is left out.
     */
    fun searchMovies(query: String, startDate: Long?, endDate: Long?, pagination: PaginationParams) =
        rest.searchMovies(query, startDate, endDate, pagination.offset, pagination.size).list()

    fun searchSeries(query: String, startDate: Long?, endDate: Long?, pagination: PaginationParams) =
        rest.searchSeries(query, startDate, endDate, pagination.offset, pagination.size).list()

    fun searchEvents(query: String, startDate: Long?, endDate: Long?, pagination: PaginationParams) =
        rest.searchEvents(query, startDate, endDate, pagination.offset, pagination.size).list()

    /** A page of the channels, in their order (number). */
    fun getChannels(offset: Int, limit: Int): Single<List<ChannelDetailsDto>> = rest.channels(offset, limit, null).list()

    /** A page of the channels of the filters' genres, languages and countries (any, where a set is empty), in their order. */
    fun getChannels(offset: Int, limit: Int, filters: ContentFilters): Single<List<ChannelDetailsDto>> =
        rest.filteredChannels(offset, limit, filters.genreIds.csv(), filters.languageIds.csv(), filters.countryIds.csv()).list()

    /** A page of movies of the filters' genres, languages and countries (any, where a set is empty). */
    fun getMovies(offset: Int, limit: Int, filters: ContentFilters): Single<List<VodDto>> =
        rest.filteredMovies(offset, limit, filters.genreIds.csv(), filters.languageIds.csv(), filters.countryIds.csv()).list()

    /** A page of series of the filters' genres, languages and countries (any, where a set is empty). */
    fun getSeries(offset: Int, limit: Int, filters: ContentFilters): Single<List<VodDto>> =
        rest.filteredSeries(offset, limit, filters.genreIds.csv(), filters.languageIds.csv(), filters.countryIds.csv()).list()

    /**
     * An empty collection gives null so the filter is omitted; otherwise the ids are joined with
     * commas in iteration order. For example, ["3", "7"] becomes "3,7".
     */
    private fun Collection<String>.csv(): String? = takeIf { it.isNotEmpty() }?.joinToString(",")
}
