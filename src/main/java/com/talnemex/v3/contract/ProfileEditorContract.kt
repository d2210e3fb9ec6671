package com.talnemex.v3.contract

import com.talnemex.v3.items.AgeRestriction
import com.talnemex.v3.items.AvatarItem
import com.talnemex.v3.items.Choice
import com.talnemex.v3.items.Gender
import com.talnemex.v3.items.ProfileAvatar

/** The profile editor: a new profile's name, or an existing profile's properties. */
interface ProfileEditorContract {
    interface View {
        val pinCodeValidator: PinCodeValidatorContract

        fun renderState(state: ProfileEditorState)

        fun showAvatarSelectionDialog(availableAvatars: List<AvatarItem>, select: (AvatarItem) -> Unit)

        fun showCloseWithoutSaveDialog(text: String, closeWithoutSave: () -> Unit)

        fun showSetPinCodeDialog(setPinCode: () -> Unit)

        fun showEnableParentalControlDialog(enableParentalControl: () -> Unit)

        fun showDeleteErrorDialog()

        fun showCancelSaveDialog(cancelSave: () -> Unit)

        fun onProfileSaved(profileId: String?)

        fun hideProgress()

        fun closeScreen()
    }
}

/** What the profile editor shows. */
sealed class ProfileEditorState {
    object Hidden : ProfileEditorState()

    object Loading : ProfileEditorState()

    /** A new profile: its name, with [description] telling what is wrong with it. */
    data class Creating(
        val name: String,
        val description: String?,
        val onTextChanged: (String) -> Unit,
        val onSubmit: (String) -> Unit
    ) : ProfileEditorState()

    /** An existing profile; a null property is not offered for this profile. */
    data class Editor(
        val name: String,
        val description: String?,
        val avatarUrl: ProfileAvatar?,
        val birthYear: Choice<Int>?,
        val gender: Choice<Gender>?,
        val kidStatus: Boolean?,
        val onKidChanged: (Boolean) -> Unit,
        val restriction: Choice<AgeRestriction>,
        val onChangeAvatar: () -> Unit,
        val onSwitch: (() -> Unit)?,
        val onDelete: (() -> Unit)?,
        val onNameChanged: (String) -> Unit
    ) : ProfileEditorState()
}
