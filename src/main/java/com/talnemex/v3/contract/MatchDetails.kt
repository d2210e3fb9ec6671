/*
 * The screen's State pairs the loaded match with its watch availability, and Details.from reshapes
 * the match item into Match and Team values for display. Default methods forward the alternate
 * names onPlayClick, renderState and goToPlayer to play, showState and openContent, so an
 * implementation writes only those three. The type aliases give the nested types flat names.
 */
package com.talnemex.v3.contract

import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.Image
import com.talnemex.v3.items.MatchCompetitorItem
import com.talnemex.v3.items.MatchDetailsItem
import com.talnemex.v3.items.MatchHighlightItem
import com.talnemex.v3.items.WatchAvailabilityState
import java.util.Date

/** The match details screen: the match with whether it can be watched; play asks for the PIN when needed. */
interface MatchDetails {

    /**
     * details is a getter, so every read builds a new Details from match; nothing is cached.
     */
    data class State(val match: MatchDetailsItem, val availability: WatchAvailabilityState) {
        /** What the screen shows of the match. */
        val details: Details get() = Details.from(match)

        /** What the watch action offers follows the availability. */
        val actions: WatchAvailabilityState get() = availability
    }

    data class Details(val match: Match, val description: String?, val highlights: List<MatchHighlightItem>) {
        companion object {
            /**
             * A missing competitor gives a null team rather than a placeholder; stageLabel becomes
             * group and banner becomes backgroundImage.
             */
            fun from(item: MatchDetailsItem) = Details(
                match = Match(
                    startTime = item.info.startAt,
                    firstTeam = item.info.firstCompetitor?.let(Team::from),
                    secondTeam = item.info.secondCompetitor?.let(Team::from),
                    group = item.info.stageLabel,
                    stadium = item.info.stadiumName,
                    city = item.info.cityName,
                    backgroundImage = item.info.banner
                ),
                description = item.descriptionHtml,
                highlights = item.highlights
            )
        }
    }

    data class Match(
        val startTime: Date,
        val firstTeam: Team?,
        val secondTeam: Team?,
        val group: String?,
        val stadium: String,
        val city: String,
        val backgroundImage: Image?
    )

    data class Team(val name: String, val image: Image?, val score: Int?) {
        companion object {
            /**
             * The competitor's flag serves as the team image.
             */
            fun from(item: MatchCompetitorItem) = Team(item.name, item.flag, item.score)
        }
    }

    interface Presenter {
        fun play()

        // the view's call

        fun onPlayClick() = play()
    }

    interface View {
        /**
         * Nullable, so a view may offer no PIN dialog.
         */
        val pinCodeValidator: PinCodeValidatorContract?

        fun showState(state: State)

        fun openContent(content: ContentIdentity)

        // the presenter's calls

        fun renderState(state: State) = showState(state)

        fun goToPlayer(content: ContentIdentity) = openContent(content)
    }
}

typealias MatchDetailsState = MatchDetails.State
typealias MatchDetailsPresenter = MatchDetails.Presenter
typealias MatchDetailsViewContract = MatchDetails.View
