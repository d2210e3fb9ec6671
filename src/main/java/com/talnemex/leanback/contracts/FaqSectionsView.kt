package com.talnemex.leanback.contracts

import com.talnemex.v3.items.FaqSection

/** Shows the FAQ sections that hold questions for one platform. */
interface FaqSectionsView {
    fun showSections(platform: String, sections: List<FaqSection>)
}
