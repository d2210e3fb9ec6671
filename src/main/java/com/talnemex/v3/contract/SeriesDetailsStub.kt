package com.talnemex.v3.contract

import com.talnemex.v3.items.BaseVodInfo

/** The short series details screen: the series' description. */
interface SeriesDetailsStub {
    interface Presenter

    interface View {
        fun renderState(state: BaseVodInfo)
    }
}
