package com.talnemex.tv.player;

/**
 * The application's player statistics manager (made when R.bool.player_analytics is set); it
 * reports nothing beyond SpbMediaPlayerStatisticsAbstract.
 */
public class SpbMediaPlayerStatistics extends SpbMediaPlayerStatisticsAbstract {
}
