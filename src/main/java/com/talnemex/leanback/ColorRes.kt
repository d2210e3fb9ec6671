package com.talnemex.leanback

/** R ids of the colors (R.color). */
object ColorRes {
    const val card_background = R.color.card_background
    const val content_action_icon_border = R.color.content_action_icon_border
    const val default_accent_color = R.color.default_accent_color
    const val default_accent_text_color = R.color.default_accent_text_color
    const val error_color = R.color.error_color
    const val event_in_channels_list_focused_text_color = R.color.event_in_channels_list_focused_text_color
    const val leanback_content_action_focused_inactive_text = R.color.leanback_content_action_focused_inactive_text
    const val leanback_favorite_star = R.color.leanback_favorite_star
    const val leanback_favorite_star_focused = R.color.leanback_favorite_star_focused
    const val secondary_text_color = R.color.secondary_text_color
    const val title_color = R.color.title_color
    const val ui_kit_grey_6 = R.color.ui_kit_grey_6
}
