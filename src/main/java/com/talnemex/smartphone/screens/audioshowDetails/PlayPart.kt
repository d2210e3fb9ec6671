/*
 * Starts playback of a part, going through the presenter's pin-code playback check first when the
 * availability requires a pin.
 */
package com.talnemex.smartphone.screens.audioshowDetails

import com.talnemex.v3.items.ContentAvailability

internal suspend fun playPart(presenter: AudioshowDetailsPresenter, availability: ContentAvailability, part: AudioshowDetails.Part) {
    // Assumes availability is Available; any other subtype throws ClassCastException here.
    if ((availability as ContentAvailability.Available).isPinCodeRequired()) {
        presenter.pinCodeHelper.validateForPlayback {
            presenter.startPlayback(part)
        }
    } else {
        presenter.startPlayback(part)
    }
}
