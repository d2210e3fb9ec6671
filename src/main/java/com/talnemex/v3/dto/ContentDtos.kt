package com.talnemex.v3.dto

/** An image of a content object; type tells its use (logo, poster, background, preview ...). */
class ImageDto(val url: String = "", val type: String? = null, val width: Int = 0, val height: Int = 0)

class NamedDto(val id: String? = null, val name: String? = null)

class PeriodDto(val value: Int = 0, val unit: String? = null)

class CatchupAvailabilityDto(val available: Boolean = false, val period: PeriodDto? = null)

class ChannelDetailsDto(
    val id: String = "",
    val name: String = "",
    val slug: String = "",
    val number: Int = 0,
    val free: Boolean = false,
    val descriptionHtml: String? = null,
    val images: List<ImageDto>? = null,
    val preview: ImageDto? = null,
    val catchupAvailability: CatchupAvailabilityDto? = null
)

class ProgramEventDto(
    val id: String = "",
    val channelId: String = "",
    val programId: String? = null,
    val title: String? = null,
    val startAt: String? = null,
    val endAt: String? = null,
    val descriptionHtml: String? = null,
    val images: List<ImageDto>? = null
) {
    /** The competition the event broadcasts a match of, if any. */
    var competitionId: String? = null
}

class CastMemberDto(val name: String? = null, val role: String? = null) {
    companion object {
        private fun byRole(members: List<CastMemberDto>?, role: String) =
            members.orEmpty().filter { it.role == role }.mapNotNull { it.name }

        fun actors(members: List<CastMemberDto>?) = byRole(members, "actor")
        fun directors(members: List<CastMemberDto>?) = byRole(members, "director")
        fun writers(members: List<CastMemberDto>?) = byRole(members, "writer")
    }
}

class ProgramDto(
    val id: String = "",
    val title: String? = null,
    val genres: List<NamedDto>? = null,
    val countries: List<String?>? = null,
    val programType: NamedDto? = null,
    val productionYear: Int? = null,
    val castMembers: List<CastMemberDto>? = null,
    val images: List<ImageDto>? = null
)

/** A movie, or a series with its seasons and their episodes. */
class VodDto(
    val id: String = "",
    val type: String? = null,
    val name: String = "",
    val slug: String? = null,
    val description: String? = null,
    val descriptionHtml: String? = null,
    val free: Boolean = false,
    val durationSec: Long? = null,
    val productionYear: Int? = null,
    val genres: List<NamedDto>? = null,
    val images: List<ImageDto>? = null,
    val seasons: List<SeasonDto>? = null,
    val countries: List<String?>? = null,
    val castMembers: List<CastMemberDto>? = null,
    val releaseDate: String? = null,
    val ageLimit: Int? = null,
    val trailers: List<VodDto>? = null,
    /** The movie may be downloaded to watch offline. */
    val downloadable: Boolean = false
)

class SeasonDto(val id: String = "", val number: Int = 0, val name: String? = null, val episodes: List<EpisodeDto>? = null)

class EpisodeDto(val id: String = "", val number: Int = 0, val name: String? = null, val durationSec: Long? = null,
                 val images: List<ImageDto>? = null)

class CollectionDto(val id: String = "", val name: String? = null, val items: List<TypedItemDto>? = null)

/** A menu page: a page of blocks, or the app's own screen that its type names; main marks the page the app starts on. */
class PageDto(val id: String = "", val name: String? = null, val slug: String? = null, val main: Boolean = false,
              val blocks: List<PageBlockDto>? = null, val type: String? = null)

class PageBlockDto(val id: String = "", val type: String = "", val title: String? = null, val page: String? = null,
                   val collectionId: String? = null, val competitionId: String? = null, val stageId: String? = null)

class BannerDto(val id: String = "", val title: String? = null, val page: String? = null, val link: String? = null,
                val images: List<ImageDto>? = null)

class QuestionDto(val id: String = "", val platform: String? = null, val section: String? = null,
                  val question: String? = null, val answer: String? = null)

class NewsDto(val id: String = "", val title: String? = null, val bodyHtml: String? = null, val publishedAt: String? = null,
              val images: List<ImageDto>? = null)

class CompetitorDto(val id: String = "", val title: String? = null, val images: List<ImageDto>? = null)

class MatchResultDto(val competitor_id: String? = null, val score: Int? = null)

class StandingDto(val competitorId: String? = null, val competitor: CompetitorDto? = null, val position: Int = 0,
                  val points: Int = 0, val played: Int = 0, val won: Int = 0, val drawn: Int = 0, val lost: Int = 0)

class CompetitionGroupDto(val id: String = "", val title: String = "", val competitors: List<CompetitorDto>? = null,
                          val standings: List<StandingDto>? = null)

class CompetitionStageDto(val id: String = "", val title: String? = null, val groups: List<CompetitionGroupDto>? = null,
                          val standings: List<StandingDto>? = null)

class CompetitionDto(val id: String = "", val name: String? = null, val images: List<ImageDto>? = null,
                     val stages: List<CompetitionStageDto>? = null, val startAt: String? = null, val endAt: String? = null,
                     val channelIds: List<String>? = null)

class MatchDetailsDto(
    val id: String = "",
    val competitionId: String? = null,
    val startAt: String? = null,
    val descriptionHtml: String? = null,
    val competitors: List<CompetitorDto>? = null,
    val results: List<MatchResultDto>? = null,
    val event: ProgramEventDto? = null,
    val highlights: List<TypedItemDto>? = null,
    val title: String? = null,
    val stageTitle: String? = null,
    val stadium: String? = null,
    val city: String? = null,
    val images: List<ImageDto>? = null,
    /** The group (table) of the stage the match is played in, when the stage has groups. */
    val stageUnitId: String? = null
)

class SearchSuggestionDto(val value: String? = null)

class SearchTopMatchDto(val id: String = "", val type: String? = null, val name: String? = null,
                        val images: List<ImageDto>? = null)

class CountryAvailabilityDto(val available: Boolean = false, val country: String? = null)

class RegionInfoDto(val regionUid: String = "", val iptvSupported: Boolean? = null)

class AccessDto(val allowed: Boolean = false)

class NoVpaidDevicesListDto(val models: List<String>, val manufacturers: List<String>, val devices: List<String>)
