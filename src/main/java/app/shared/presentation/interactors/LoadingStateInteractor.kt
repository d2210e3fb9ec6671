package app.shared.presentation.interactors

import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.utils.Log
import com.talnemex.v3.items.ContentState
import rx.Observable

/**
 * Wraps a loading interactor made by [create] into the states of a screen part: Loading first,
 * then the loaded data, or Offline when loading fails.
 */
class LoadingStateInteractor<T, P : NoParams, I : SingleInteractor<T, P>>(
    private val params: P,
    private val create: () -> I
) {
    @Suppress("UNCHECKED_CAST")
    constructor(create: () -> I) : this(NoParams() as P, create)

    fun observe(): Observable<ContentState<T>> =
        create().interact(params).toObservable()
            .map<ContentState<T>> { ContentState.Loaded(it) }
            .onErrorReturn {
                Log.e(TAG, "loading failed", it)
                ContentState.Offline
            }
            .startWith(ContentState.Loading)

    private companion object {
        const val TAG = "LoadingStateInteractor"
    }
}
