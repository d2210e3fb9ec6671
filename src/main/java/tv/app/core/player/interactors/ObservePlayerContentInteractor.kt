/*
 * Turns a stream of content requests into loaded PlayerContent. Requests come from setContent,
 * through a subject seeded with the opening content, and from the related-list picks passed in.
 * Each request replaces any load still running, so only the latest result is emitted. A request is
 * mapped by its kind to a backend load or to a ready-made value, and fromInfo shapes each
 * catalogue result into details and a source. A failed load is logged and emits nothing, while the
 * stream keeps taking requests.
 */
package tv.app.core.player.interactors

import com.talnemex.androidtv.mvp.contracts.PlayerContentArgs
import com.talnemex.androidtv.mvp.contracts.PlayerContentSource
import com.talnemex.api.Api
import com.talnemex.features.player.related.RelatedContentContext
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.rxplayer.PlayerControl
import com.talnemex.utils.Log
import com.talnemex.v3.interactors.products.withProductsForContent
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.WithContentIdentity
import com.talnemex.v3.items.Image
import com.talnemex.v3.items.OnAirChannelItem
import com.talnemex.v3.items.PlayableContent
import com.talnemex.v3.items.MovieDetailsItem
import com.talnemex.v3.items.PlayableContentInfo
import rx.Observable
import rx.Single
import rx.android.schedulers.AndroidSchedulers
import rx.subjects.BehaviorSubject
import tv.app.core.content.PlayerContent

/**
 * The content the player screen plays, loaded from the backend: the one it was opened with, then
 * each one it is switched to ([setContent]) or that is picked from the related list.
 */
class ObservePlayerContentInteractor(
    initialContent: PlayerContentArgs,
    private val selectedContent: Observable<String>
) : ObservableInteractor<PlayerContent?, PlayerControl> {

    /**
     * The subject replays the latest request to each new subscriber, so subscribing to interact
     * starts with the opening content or with the last one set.
     */
    private val contentSubject = BehaviorSubject.create(initialContent)
    /**
     * The last content asked for directly, never a pick; a pick takes its type and reports its id
     * as originalId.
     */
    private var current: PlayerContentArgs = initialContent
    var relatedContentContext: RelatedContentContext = RelatedContentContext.Empty
        private set

    /**
     * It becomes current only once interact's stream handles it.
     */
    fun setContent(identity: ContentIdentity) = contentSubject.onNext(PlayerContentSource.Content(identity))

    fun setRelatedContentContext(context: RelatedContentContext) {
        relatedContentContext = context
    }

    /**
     * Each pair holds the request and, for a pick only, the id of the content the pick stands in
     * for; direct requests carry null.
     */
    override fun interact(params: PlayerControl): Observable<PlayerContent?> =
        Observable.merge(
            contentSubject.map { it to null as String? },
            // A pick from the related list plays that content in place of the one asked for: the
            // content playing stops at once, and the pick plays once it is loaded.
            selectedContent.observeOn(AndroidSchedulers.mainThread()).doOnNext { params.stop() }.map { id ->
                val requested = current
                // A pick takes the type of the current content, or CHANNEL when the current one is
                // not a catalogue content. For example, current movie "m1" and pick "m2" give
                // movie "m2" with originalId "m1".
                val type = (requested as? PlayerContentSource.Content)?.identity?.type ?: ContentIdentity.Type.CHANNEL
                PlayerContentSource.Content(ContentIdentity(id, type)) as PlayerContentArgs to requested.id
            }
        ).switchMap { (args, originalId) ->
            if (originalId == null) current = args
            // switchMap drops a load still running when the next request arrives, so a slow
            // earlier load cannot overwrite a newer one.
            load(args)
                .map<PlayerContent?> { content ->
                    originalId?.let { content.copy(details = content.details.copy(originalId = it)) } ?: content
                }
                .toObservable()
                .onErrorResumeNext { error ->
                    Log.w(this, "content $args not loaded: $error")
                    // Completing empty ends only this inner load. For a pick, playback was already
                    // stopped before the load began.
                    Observable.empty()
                }
        }

    /**
     * Trailers, highlights and media files are built without a network call, and trailers and
     * highlights are marked free. Any other kind fails, and interact turns that into no emission.
     */
    private fun load(args: PlayerContentArgs): Single<PlayerContent> = when (args) {
        is PlayerContentSource.Content -> loadContent(args.identity)
        is PlayerContentSource.Trailer -> Single.just(fromInfo(PlayableContentInfo(PlayableContent.fromTrailer(args.trailer), free = true)))
        is PlayerContentSource.MatchHighlight -> Single.just(fromInfo(PlayableContentInfo(PlayableContent.fromHighlight(args.highlight), free = true)))
        is PlayerContentSource.MediaFile -> Single.just(
            PlayerContent(
                PlayerContent.Details(
                    id = args.file.id.toString(),
                    identity = ContentIdentity.movie(args.file.id.toString()),
                    name = args.file.title
                ),
                PlayerContent.Source.MediaFile(args.file)
            )
        )
        else -> Single.error(IllegalArgumentException("can't play $args"))
    }

    /**
     * Every branch ends in fromInfo. All of them except EVENT first add the products that cover
     * the content.
     */
    private fun loadContent(identity: ContentIdentity): Single<PlayerContent> {
        val api = Api()
        return when (identity.type) {
            // The first RELATED_CHANNELS_COUNT channels serve only as the related list, so their
            // failure gives an empty list, while a failure of the channel's own details fails the
            // load.
            ContentIdentity.Type.CHANNEL -> Single.zip(
                api.getChannelDetails(identity.id),
                api.getChannels(0, RELATED_CHANNELS_COUNT).onErrorReturn { emptyList() }
            ) { channel, channels -> channel to channels }.flatMap { (channel, channels) ->
                PlayableContentInfo.fromChannelDto(channel).withProductsForContent().map { info -> fromInfo(
                    info,
                    channels.map {
                        OnAirChannelItem(OnAirChannelItem.Channel(it.id, it.name, Image.logo(it.images), Image.livePreview(it.preview)), null)
                    }
                ) }
            }
            ContentIdentity.Type.MOVIE -> api.getMovieDetails(identity.id).flatMap { dto ->
                MovieDetailsItem.fromDto(dto).playableInfo.withProductsForContent().map { fromInfo(it) }
            }
            // The episode takes the series' free flag and is flagged as possibly inappropriate at
            // an age limit of 18 or more, with a missing limit counting as 0. Its products are
            // looked up by the series id.
            ContentIdentity.Type.EPISODE -> api.getSeriesDetailsByEpisode(identity.id).flatMap { series ->
                PlayableContentInfo(
                    PlayableContent(identity.id, PlayableContent.Type.EPISODE, series.name, parentId = series.id),
                    free = series.free,
                    mayBeInappropriate = (series.ageLimit ?: 0) >= 18
                ).withProductsForContent(series.id).map { fromInfo(it) }
            }
            // This takes two calls in order: the event gives its channel id, and that channel's
            // playback info then has its content replaced by the event, as catch-up, under the
            // channel's name and logo.
            ContentIdentity.Type.EVENT -> api.getShortEventDetails(identity.id).flatMap { event ->
                api.getChannelDetails(event.channelId).map { channel ->
                    val channelInfo = PlayableContentInfo.fromChannelDto(channel)
                    fromInfo(
                        channelInfo.copy(
                            content = PlayableContent(
                                event.id, PlayableContent.Type.CATCHUP, event.title,
                                subtitle = channel.name, logo = channelInfo.content.logo, parentId = channel.id
                            )
                        )
                    )
                }
            }
            else -> Single.error(IllegalArgumentException("can't play ${identity.type}"))
        }
    }

    /**
     * displayName joins the title and subtitle with a middle dot, using an empty title when there
     * is none; for example, "A" and "B" give "A · B". Without a subtitle it is null.
     */
    private fun fromInfo(info: PlayableContentInfo, related: List<WithContentIdentity> = emptyList()) = PlayerContent(
        PlayerContent.Details(
            id = info.content.id,
            identity = info.content.identity,
            name = info.content.title,
            displayName = info.content.subtitle?.let { "${info.content.title.orEmpty()} · $it" },
            previewImage = info.content.preview,
            logoImage = info.content.logo,
            relatedContent = related
        ),
        PlayerContent.Source.Content(info)
    )

    private companion object {
        // The number of channels, counted from the first, loaded as a channel's related list.
        const val RELATED_CHANNELS_COUNT = 100
    }
}
