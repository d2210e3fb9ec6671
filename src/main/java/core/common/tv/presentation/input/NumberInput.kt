package core.common.tv.presentation.input

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.subjects.PublishSubject
import java.util.concurrent.TimeUnit

/**
 * Collects the digits typed on the remote into a number. Every digit emits the number entered so
 * far; the number is complete when [maxDigits] digits are in or no digit came for [timeoutMs].
 */
class NumberInput private constructor(
    private val entered: PublishSubject<NumEntered>,
    private val maxDigits: Int,
    private val timeoutMs: Long
) : Observable<NumberInput.NumEntered>(Observable.OnSubscribe<NumberInput.NumEntered> { entered.unsafeSubscribe(it) }) {

    constructor(maxDigits: Int = 4, timeoutMs: Long = 2000) : this(PublishSubject.create(), maxDigits, timeoutMs)

    data class NumEntered(val position: Int, val isComplete: Boolean)

    private var position = 0
    private var digits = 0
    private var timeout: Subscription? = null

    fun pressDigit(digit: Int) {
        synchronized(this) { enter(digit) }
    }

    private fun enter(digit: Int) {
        timeout?.unsubscribe()
        position = position * 10 + digit
        digits++
        if (digits >= maxDigits) {
            complete()
        } else {
            entered.onNext(NumEntered(position, false))
            timeout = Observable.timer(timeoutMs, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ synchronized(this) { complete() } }, {})
        }
    }

    private fun complete() {
        val value = position
        position = 0
        digits = 0
        timeout = null
        entered.onNext(NumEntered(value, true))
    }
}
