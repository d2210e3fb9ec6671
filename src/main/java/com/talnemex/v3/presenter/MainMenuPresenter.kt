package com.talnemex.v3.presenter

import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.contract.PinCodeValidatorContract
import com.talnemex.v3.contracts.MainMenu
import com.talnemex.v3.entities.SecurityManager
import com.talnemex.v3.interactors.profile.SwitchProfileInteractor
import com.talnemex.v3.items.MayRequirePinParams
import com.talnemex.v3.items.ObserveMainMenuStateInteractor
import com.talnemex.v3.items.ProfileItem
import rx.android.schedulers.AndroidSchedulers

/**
 * The phone's main menu: the backend's pages and the service pages, the current profile, and in profile
 * selection mode the other profiles. A secure page or a profile switch that needs the PIN asks for it first.
 */
class MainMenuPresenter : MvpPresenter<MainMenu.View>(), MainMenu.Presenter {
    private val menuState = ObserveMainMenuStateInteractor()
    private val switchProfile = SwitchProfileInteractor()
    private val pinValidator = bindChild(PinCodeValidatorPresenter()) { pinValidator }

    override fun onViewAttached() {
        super.onViewAttached()
        runWhileViewAttached(menuState.interact(NoParams()).observeOn(AndroidSchedulers.mainThread()).toTask {
            view?.renderState(it)
        })
    }

    override fun editCurrentProfile() {
        view?.router?.showCurrentProfile()
    }

    override fun toggleToProfileSelectionMode() = menuState.toggleModeProfileSelection()

    override fun onMenuItemClick(item: MainMenu.Item) {
        when (item) {
            is MainMenu.Item.Page -> if (item.secure) openSecurePage(item) else openPage(item)
            is MainMenu.Item.Profile -> switchTo(item.profile, false)
        }
    }

    /** A secure page asks for the PIN first while the account has one (not once it was verified recently). */
    private fun openSecurePage(item: MainMenu.Item.Page) {
        runTask(SecurityManager.securitySettings.observeOn(AndroidSchedulers.mainThread()).toTask { settings ->
            if (settings.pinEnabled) pinValidator.requestPin({}) { openPage(item) } else openPage(item)
        })
    }

    private fun openPage(item: MainMenu.Item.Page) {
        view?.hideMenu()
        view?.router?.showPage(item.page)
    }

    private fun switchTo(profile: ProfileItem, pinValidated: Boolean) {
        runTask(switchProfile.interact(MayRequirePinParams(profile, pinValidated)).observeOn(AndroidSchedulers.mainThread()).toTask { result ->
            if (result.pinRequired) {
                pinValidator.validatePin { switchTo(profile, true) }
            } else {
                menuState.switchModeProfileSelectionOff()
                view?.hideMenu()
            }
        })
    }

    override fun onMenuClosed() = menuState.switchModeProfileSelectionOff()

    override fun signIn() {
        view?.hideMenu()
        view?.router?.signIn()
    }
}
