package core.common.domain.interactors.params

import com.talnemex.v3.dto.ChannelDetailsDto
import com.talnemex.mvp.interactors.SingleInteractor
import rx.Single

/** The channel at a list position (the number typed on the remote), or null when none is there. */
class ChannelByPositionInteractor(
    private val load: (Int) -> Single<ChannelDetailsDto?>
) : SingleInteractor<ChannelDetailsDto?, Int> {
    override fun interact(params: Int): Single<ChannelDetailsDto?> = load(params)
}
