package com.talnemex.v3.items

import com.talnemex.utils.Interval
import com.talnemex.v3.dto.ProgramEventDto
import java.util.Date

/**
 * An event with what its details screen shows: the event itself ([info]), its channel, its
 * program's details, and the other airings of the same program on the channel still to come
 * ([futureEvents]) and recorded ([catchupEvents]).
 */
data class EventDetailsItem(
    val info: ProgramEventItem,
    val channel: ChannelDetailsItem,
    val program: ProgramInfoItem,
    val futureEvents: List<ProgramEventItem> = emptyList(),
    val catchupEvents: List<ProgramEventItem> = emptyList()
) {
    /** What the screen says about the event itself. */
    data class Event(val name: String, val description: String, val image: Image?, val ageRestrictions: String?)

    /** What the screen says about the program. */
    data class Details(
        val year: Int?,
        val countries: List<String>,
        val directors: List<String>,
        val stories: List<String>,
        val actors: List<String>,
        val genres: List<String>
    )

    val id: String get() = info.id

    val event: Event
        get() = Event(info.name, info.descriptionHtml, info.preview ?: program.preview.firstOrNull(), info.ageRestrictionTag)

    val details: Details
        get() = Details(program.productionYear, program.countries, program.directors, program.writers, program.actors, program.genres)

    /** The airings listed under the details: those still to come. */
    val events: List<ChannelDetailsEventItem> get() = futureEvents

    fun copyWithValidType(now: Date) = copy(
        info = info.copyWithValidType(now),
        futureEvents = futureEvents.map { it.copyWithValidType(now) },
        catchupEvents = catchupEvents.map { it.copyWithValidType(now) }
    )

    companion object {
        fun fromDto(dto: ProgramEventDto, channel: ChannelDetailsItem, program: ProgramInfoItem, blackouts: List<Interval>, now: Date) =
            EventDetailsItem(
                info = ProgramEventItem.fromDto(dto, blackouts, channel.info.catchupPeriod, channel.info.name, channel.info.logo, now),
                channel = channel,
                program = program
            )
    }
}

/** The event details screen's state is the event with its details. */
typealias EventDetailsState = EventDetailsItem
