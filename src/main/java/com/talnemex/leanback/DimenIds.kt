package com.talnemex.leanback

/** R ids of the dimensions (R.dimen). */
object DimenIds {
    const val banner_width = R.dimen.banner_width
    const val card_focused_elevation_bonus = R.dimen.card_focused_elevation_bonus
    const val date_picker_month_width = R.dimen.date_picker_month_width
    const val grid_items_divider_size = R.dimen.grid_items_divider_size
    const val item_news_width = R.dimen.item_news_width
    const val item_padding = R.dimen.item_padding
    const val item_poster_width = R.dimen.item_poster_width
    const val item_preview_width = R.dimen.item_preview_width
    const val leanback_top_guideline = R.dimen.leanback_top_guideline
    const val main_screen_orbs_place = R.dimen.main_screen_orbs_place
    const val match_card_width = R.dimen.match_card_width
    const val search_button_menu_collapsed_horizontal_offset = R.dimen.search_button_menu_collapsed_horizontal_offset
    const val season_width = R.dimen.season_width
    const val segment_card_pivot_top_offset = R.dimen.segment_card_pivot_top_offset
}
