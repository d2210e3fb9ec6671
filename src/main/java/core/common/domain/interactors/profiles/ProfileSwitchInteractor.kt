package core.common.domain.interactors.profiles

import com.talnemex.v3.interactors.profile.SwitchProfileByCodeInteractor

/** Switches to the profile bound to a remote key code. */
typealias ProfileSwitchInteractor = SwitchProfileByCodeInteractor
