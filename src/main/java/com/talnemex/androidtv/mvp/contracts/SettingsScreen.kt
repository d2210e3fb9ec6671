package com.talnemex.androidtv.mvp.contracts

import com.talnemex.androidtv.mvp.view.PinCodeValidatorView
import com.talnemex.v3.items.ProfileItem
import com.talnemex.v3.items.SettingsItem

/** The settings screen's presenter. */
interface SettingsScreenPresenterContract {
    fun onPageClick(page: SettingsItem)

    /** Opens the profile's details once the parental PIN is validated. */
    fun openProfileDetails(profile: ProfileItem)

    // the view's calls

    fun onSettingsPageClick(page: SettingsItem) = onPageClick(page)

    fun onProfileClick(profile: ProfileItem) = openProfileDetails(profile)
}

typealias SettingsPresenter = SettingsScreenPresenterContract

/** The settings screen as its view shows it; the presenter speaks to it as [SettingsScreenView]. */
interface SettingsView {
    fun showSettings(profiles: List<ProfileItem>, settingsPages: List<SettingsItem>, accountPages: List<SettingsItem>)

    fun getPinCodeValidator(): PinCodeValidatorView

    fun onProfileClick(profile: ProfileItem)

    // the presenter's calls

    val pinCodeValidatorView: PinCodeValidatorView
        get() = getPinCodeValidator()

    fun showItems(profiles: List<ProfileItem>, generic: List<SettingsItem>, accountSettings: List<SettingsItem>) =
        showSettings(profiles, generic, accountSettings)

    fun showProfileDetails(profile: ProfileItem) = onProfileClick(profile)
}

typealias SettingsScreenView = SettingsView
