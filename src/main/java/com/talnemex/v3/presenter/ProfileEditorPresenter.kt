/*
 * Keeps two copies of the profile: original, the last one the server returned, and edited, the one
 * the view shows. render turns edited into a Loading, Creating or Editor state. Each picker
 * callback goes through change, which updates edited, renders, and sends the difference from
 * original through save. save keeps at most one request in flight in saving, and handleBack reads
 * that field to wait, to save a typed name, or to close. Switching profiles goes through a child
 * PIN presenter bound to the view's pinCodeValidator.
 */
package com.talnemex.v3.presenter

import com.talnemex.api.ApiUser
import com.talnemex.app.Page
import com.talnemex.cache.ProfileCache
import com.talnemex.leanback.R
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.tasks.toTask
import com.talnemex.pagemanager.PageNavigator
import com.talnemex.v3.contract.ProfileEditorContract
import com.talnemex.v3.contract.ProfileEditorState
import com.talnemex.v3.entities.SecurityManager
import com.talnemex.v3.interactors.profile.GetAvailableAvatars
import com.talnemex.v3.interactors.profile.SwitchProfileInteractor
import com.talnemex.v3.interactors.profile.UpdateProfileInteractor
import com.talnemex.v3.interactors.profile.params.ProfileUpdateParams
import com.talnemex.v3.items.AgeRestriction
import com.talnemex.v3.items.Choice
import com.talnemex.v3.items.Gender
import com.talnemex.v3.items.ProfileAvatar
import com.talnemex.v3.items.ProfileItem
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import java.util.Calendar

/**
 * Creates a profile (a name, then Create) or edits one: each property picked is saved at once.
 * A name typed for an existing profile is saved with the next property picked, or on leaving the
 * screen.
 */
class ProfileEditorPresenter private constructor(
    initial: ProfileItem?
) : MvpPresenter<ProfileEditorContract.View>() {

    /**
     * Bound as a child so it follows this presenter's view; switchTo uses it to ask for the PIN
     * when the switch needs one.
     */
    private val pinCodeValidator = PinCodeValidatorPresenter().also {
        bindChild(it) { pinCodeValidator }
    }

    private val updateProfile = UpdateProfileInteractor()
    private val switchProfile = SwitchProfileInteractor()
    private val getAvatars = GetAvailableAvatars()

    /** The profile as the server has it; null while the current profile loads. */
    private var original: ProfileItem? = initial
    /** The profile as edited. */
    private var edited: ProfileItem? = initial
    /**
     * Message shown under the name; only isNameValid sets it, and the next render shows it.
     */
    private var nameError: String? = null
    /**
     * Set while an update request runs; each of its two callbacks resets it to null.
     */
    private var saving: Subscription? = null

    init {
        // With no profile given, the current one is fetched; until it arrives, render shows
        // Loading and save does nothing.
        if (initial == null) {
            addTask(ProfileCache.getCurrentProfile().observeOn(AndroidSchedulers.mainThread()).toTask { profile ->
                original = profile
                edited = profile
                render()
            })
        }
    }

    override fun onViewAttached() {
        super.onViewAttached()
        render()
    }

    private fun render() {
        val profile = edited
        val state = when {
            profile == null -> ProfileEditorState.Loading
            profile.isNew -> ProfileEditorState.Creating(
                name = profile.name ?: "",
                description = nameError,
                onTextChanged = { edited = edited?.copy(name = it) },
                onSubmit = { create() }
            )
            else -> editorState(profile)
        }
        view?.renderState(state)
    }

    private fun editorState(profile: ProfileItem): ProfileEditorState.Editor {
        // With thisYear as Y, the year picker lists Y, Y-1 … Y-100, which is 101 entries. A picked
        // year is stored as 1 January of that year.
        val thisYear = Calendar.getInstance().get(Calendar.YEAR)
        return ProfileEditorState.Editor(
            name = profile.name ?: "",
            description = nameError,
            avatarUrl = profile.avatar,
            birthYear = Choice((thisYear downTo thisYear - MAX_AGE).toList(), profile.birthDate?.let { yearOf(it) }) { year ->
                edited?.let { change(it.copy(birthDate = Calendar.getInstance().apply { clear(); set(year, 0, 1) }.time)) }
            },
            gender = Choice(Gender.values().toList(), profile.gender) { gender -> edited?.let { change(it.copy(gender = gender)) } },
            // The account creator's profile is never a kid's one.
            kidStatus = profile.isSetAsKid.takeUnless { profile.isAccountCreator },
            onKidChanged = { kid ->
                edited?.let { change(it.copy(isSetAsKid = kid)) }
                if (kid) suggestProtection()
            },
            restriction = Choice(AgeRestriction.values().toList(), profile.ageRestriction) { restriction -> edited?.let { change(it.copy(ageRestriction = restriction)) } },
            onChangeAvatar = { chooseAvatar() },
            onSwitch = if (profile.isCurrent) null else { { switchTo(profile) } },
            onDelete = if (profile.isCurrent || profile.isAccountCreator) null else { { delete(profile) } },
            onNameChanged = { edited = edited?.copy(name = it) }
        )
    }

    /**
     * Reads the year in the device's default time zone, the same one used to build the stored
     * date.
     */
    private fun yearOf(date: java.util.Date) = Calendar.getInstance().apply { time = date }.get(Calendar.YEAR)

    /** A property was picked: shown at once and saved. */
    private fun change(profile: ProfileItem) {
        edited = profile
        render()
        // The pick is shown before the request returns; once saved, the screen renders again from
        // the server's copy.
        save(onSaved = { render() })
    }

    private fun isNameValid(): Boolean {
        // A null, empty or blank name fails; the error text is kept for render to show.
        nameError = if (edited?.name.isNullOrBlank()) appResources.getString(R.string.enter_your_name) else null
        return nameError == null
    }

    private fun create() {
        if (!isNameValid()) {
            render()
            return
        }
        // Creation uses the same update call as editing, from the unsaved new profile to the
        // edited one; the view gets the saved profile's id.
        save(onSaved = { view?.onProfileSaved(it.id) })
    }

    /** Sends what changed; the saved profile becomes the original one. */
    private fun save(onSaved: (ProfileItem) -> Unit) {
        // Nothing is sent while either copy is still loading.
        val from = original ?: return
        val to = edited ?: return
        // A newer save cancels the one in flight, so only the latest edit's reply is applied.
        saving?.unsubscribe()
        saving = updateProfile.interact(ProfileUpdateParams(from, to, from.isCurrent))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ saved ->
                saving = null
                // The saved copy keeps the isCurrent flag of the profile it was sent from.
                val kept = saved.copy(isCurrent = from.isCurrent)
                original = kept
                // If the user changed something while the request ran, edited no longer equals the
                // sent copy and stays; otherwise the server's copy replaces it.
                edited = edited?.let { if (it == to) kept else it }
                onSaved(kept)
            }, {
                saving = null
                // Any failure offers to close the screen without saving.
                view?.showCloseWithoutSaveDialog(appResources.getString(R.string.account_without_saving_message)) {
                    view?.closeScreen()
                }
            })
    }

    /** A kid's profile is kept out of the adult content by the PIN and parental control. */
    private fun suggestProtection() {
        runTask(SecurityManager.getSecuritySettings().observeOn(AndroidSchedulers.mainThread()).toTask { settings ->
            when {
                // Only the first missing protection is offered: the PIN before parental control.
                !settings.pinEnabled -> view?.showSetPinCodeDialog { PageNavigator.showPage(Page.CREATE_PIN) }
                !settings.parentalControlEnabled -> view?.showEnableParentalControlDialog {
                    runTask(SecurityManager.changeParentalControl(true).observeOn(AndroidSchedulers.mainThread()).toTask {
                        view?.hideProgress()
                    })
                }
            }
        })
    }

    private fun chooseAvatar() {
        runTask(getAvatars.interact(NoParams()).observeOn(AndroidSchedulers.mainThread()).toTask { avatars ->
            view?.showAvatarSelectionDialog(avatars) { avatar ->
                edited?.let { change(it.copy(avatar = ProfileAvatar(avatar.id, avatar.image))) }
            }
        })
    }

    private fun switchTo(profile: ProfileItem) {
        // The switch runs first without a PIN and asks for one only if the answer requires it; the
        // resulting profile's id goes to the view.
        pinCodeValidator.validatePinCode(switchProfile, profile) { current ->
            view?.onProfileSaved(current?.id)
            view?.closeScreen()
        }
    }

    private fun delete(profile: ProfileItem) {
        // On success the view gets a null id, since the deleted profile has none to return.
        runTask(ApiUser().deleteProfile(profile.id).toSingle().observeOn(AndroidSchedulers.mainThread()).toTask(
            onError = { view?.showDeleteErrorDialog() },
            onSuccess = {
                view?.onProfileSaved(null)
                view?.closeScreen()
            }
        ))
    }

    /** Back: waits for a save in flight, saves a typed name, then closes. */
    fun handleBack() {
        when {
            // A running save keeps the screen open until the user cancels it in this dialog.
            saving != null -> view?.showCancelSaveDialog {
                saving?.unsubscribe()
                saving = null
                view?.closeScreen()
            }
            // An existing profile whose edited copy differs from the server's is saved before
            // closing. If the name is blank, isNameValid fails and the screen closes without
            // saving.
            edited?.isNew == false && edited != original && isNameValid() -> save(onSaved = {
                view?.onProfileSaved(it.id)
                view?.closeScreen()
            })
            else -> view?.closeScreen()
        }
    }

    override fun onDestroy() {
        // Stops a pending update so its callbacks do not reach a destroyed presenter.
        saving?.unsubscribe()
        super.onDestroy()
    }

    companion object {
        /**
         * Oldest age offered: the year picker goes back this many years.
         */
        private const val MAX_AGE = 100

        fun create(item: ProfileItem) = ProfileEditorPresenter(item)

        fun forCurrentProfile() = ProfileEditorPresenter(null)
    }
}
