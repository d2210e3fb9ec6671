package com.talnemex.androidtv.fragment

/** The TV guide page (EPG) of the main screen: the channels list with the events of the selected one. */
typealias EpgFragment = ChannelsListPageFragment
