package com.talnemex.app

/**
 * Actions of the intents that screens read. PageManager starts a page's activity with the page id
 * as the action, so an action that a registered page delivers is that page's id.
 */
object IntentActions {
    const val ACTION_SHOW_MAIN = Page.LOAD_AND_SHOW_MAIN
    const val ACTION_HOME = Page.HOME
    const val ACTION_SHOW_PAGE = Page.LOAD_AND_SHOW_PAGE
    const val ACTION_SHOW_BLOCK = Page.LOAD_AND_SHOW_BLOCK
    const val ACTION_MOVIE_DETAILS = Page.MOVIE_DETAILS
    const val VIEW_CONTENT = "view_content"

    const val ACTION_PRODUCT_SELECTION = Page.PRODUCT_BY_CONTENT
    const val ACTION_PRODUCT_DETAILS = Page.PRODUCT_PURCHASE_FLOW
    const val ACTION_PRODUCT_SELECTION_LIST = Page.PROMO_PRODUCTS
    const val ACTION_PROMO_CODE = Page.PROMO_CODE
    const val ACTION_NEW_CARD_PAYMENT = Page.PAYMENT_NEW_CARD
    const val ACTION_CONTENT_PURCHASE_OPTIONS = Page.CONTENT_PURCHASE_OPTIONS
    const val ACTION_RENT_DETAILS = Page.RENT_DETAILS
    const val ACTION_SEASONS_PURCHASES = Page.SEASONS_PURCHASES
    const val ACTION_PAYMENT_METHODS = "payment_methods"
    const val ACTION_SAVED_CARD_PAYMENT = "saved_card_payment"
    const val ACTION_PAYMENT_CONFIRMATION = "payment_confirmation"
    const val ACTION_PAYMENT_RESULT = "payment_result"

    const val WATCH_AVAILABILITY_FLOW = Page.EULA_ACCEPTANCE
}
