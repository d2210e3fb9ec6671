package com.talnemex.leanback.recommendations

import android.media.tv.TvContract
import com.talnemex.recommendations.CardLayout

/** Landscape (16:9) cards, as the TV app's posters and previews are. */
class CardLayoutLandscape : CardLayout {
    override val posterAspectRatio: Int = TvContract.PreviewPrograms.ASPECT_RATIO_16_9
}
