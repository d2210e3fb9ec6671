package com.talnemex.mvp

/**
 * What a lifecycle holder needs from a presenter: attach a view contract, detach it, and release
 * the presenter for good.
 */
interface MvpPresenterContract<ViewContract> {
    fun attachView(view: Any)
    fun detach()
    fun destroy()
}

typealias IMvpPresenter<ViewContract> = MvpPresenterContract<ViewContract>

typealias MvpPresenter2<ViewContract> = MvpPresenter<ViewContract>

/** A view contract that is told when its presenter leaves. */
interface Detachable {
    fun detach()
}

/** A view contract that holds a reference to its presenter. */
interface PresenterAware<Presenter> {
    var presenter: Presenter?
}

/** A view contract that carries the contract of an embedded presenter without its own UI. */
interface MvpViewContractChildHolder<ChildViewContract> {
    val childViewContract: ChildViewContract
}

/** A lifecycle owner that can keep its view attached across a pause, or not keep its presenter. */
interface MvpHost {
    fun isBlocked(): Boolean = false
    fun retainsPresenter(): Boolean = true
}
