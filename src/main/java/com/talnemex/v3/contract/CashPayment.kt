package com.talnemex.v3.contract

/** A cash payment: the server's page tells where and how much to pay. */
object CashPayment {
    interface View {
        fun showTitle(title: String)

        fun showPage(url: String)

        /** The payment has no page to show. */
        fun showNoPage()
    }

    interface Presenter
}
