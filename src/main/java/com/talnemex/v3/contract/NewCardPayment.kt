package com.talnemex.v3.contract

/** Paying by a new card on the bank's page (the view and presenter are NewCardPaymentView and NewCardPaymentPresenter). */
object NewCardPayment {
    interface View

    interface Presenter
}
