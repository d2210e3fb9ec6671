/*
 * Draws profile editor states onto a guided-step screen holder, and shows selection, text-input
 * and confirmation dialogs through one shared GuidedDialogs instance. renderState picks the layout
 * by state type: Hidden and Loading show an empty action, Creating shows a name field with a
 * create button, and Editor builds rows from its fields. For an Editor state the avatar is loaded
 * asynchronously only when its value changes. While that load runs, drawing is left to the load
 * callback, which renders the newest state seen. Dialog buttons call callbacks carried in the
 * state or passed by the presenter, some closing the dialog afterward, and screen exit goes
 * through Router.
 */
package com.talnemex.androidtv.mvp.view

import android.graphics.drawable.Drawable
import android.text.InputType
import androidx.fragment.app.FragmentManager
import com.talnemex.androidtv.fragment.ProfileAvatarSelectionDialog
import com.talnemex.androidtv.guided.GuidedAction
import com.talnemex.androidtv.guided.GuidedDialogs
import com.talnemex.androidtv.guided.GuidedScreenHolder
import com.talnemex.kotlin.extensions.rx.subscribeBy
import com.talnemex.leanback.R
import com.talnemex.mvp.MvpView
import com.talnemex.utils.AvatarImageBuilder
import com.talnemex.v3.contract.ProfileEditorContract
import com.talnemex.v3.contract.ProfileEditorState
import com.talnemex.v3.items.AvatarItem
import com.talnemex.v3.items.Choice
import com.talnemex.v3.items.Gender
import com.talnemex.v3.items.ProfileAvatar
import com.talnemex.v3.navigation.Router
import rx.Subscription

class ProfileEditorView(
    private val holder: GuidedScreenHolder,
    private val router: Router,
    fragmentManager: FragmentManager
) : MvpView<Any>(), ProfileEditorContract.View {
    /**
     * The avatar value of the last load requested, compared with each new Editor state to skip
     * repeat loads. It starts null, so a state whose avatarUrl is null never starts a load,
     * because null equals null.
     */
    private var lastAvatarUrl: ProfileAvatar? = null
    /**
     * The last drawable a load delivered, reused when a state is redrawn without reloading. It is
     * null if no load has finished or the load failed, since errors map to null.
     */
    private var avatarDrawable: Drawable? = null
    /**
     * Set while a load may still be running and cleared in its callback. renderState reads it to
     * decide whether to draw at once or wait.
     */
    private var avatarSubscription: Subscription? = null
    /**
     * Most recent Editor state, rendered when a pending avatar load completes.
     */
    private var latestEditorState: ProfileEditorState.Editor? = null

    override val pinCodeValidator = PinCodeValidatorView(fragmentManager)

    /**
     * One dialog host shared by every dialog here, so dismissDialog closes whichever dialog it is
     * showing.
     */
    private val dialogs = GuidedDialogs(fragmentManager)

    private fun dismissDialog() {
        dialogs.close()
    }

    /**
     * Stores the state as the latest before any comparison, so a load that finishes after several
     * new states draws the newest one. When the avatar value differs, it cancels the earlier load
     * so a stale image cannot replace the new one. It then loads at the small-card height, mapping
     * errors to null so the callback still draws the screen without an image.
     */
    private fun loadAvatarIfNeeded(state: ProfileEditorState.Editor) {
        latestEditorState = state
        if (lastAvatarUrl != state.avatarUrl) {
            lastAvatarUrl = state.avatarUrl
            avatarSubscription?.unsubscribe()
            avatarSubscription = AvatarImageBuilder.loadAvatar(
                context = context,
                avatarUrl = state.avatarUrl,
                targetHeight = context.resources.getDimensionPixelSize(R.dimen.card_height_small)
            )
                .onErrorReturn(ErrorToNullMapper)
                .subscribeBy { drawable ->
                    avatarSubscription = null
                    avatarDrawable = drawable
                    // latestEditorState is assigned before the load starts, so the fallback to the
                    // captured state applies only if it was never set.
                    renderEditorStateInternal(latestEditorState ?: state, drawable)
                }
        }
    }

    /**
     * Rows for birth year, gender, kid status, switch and delete appear only when their state
     * field is non-null; filterNotNull drops the missing ones. The name, available-content and
     * change-avatar rows are always there. For example, with gender and onDelete both null, the
     * list holds 6 of the 8 possible rows.
     */
    private fun renderEditorStateInternal(
        state: ProfileEditorState.Editor,
        drawable: Drawable?
    ) {
        // The name row shows state.description as its error text, which is the same value the name
        // dialog shows.
        holder.setActions(
            listOf(
                GuidedAction.Simple(
                    title = state.name,
                    description = resources.getString(R.string.your_name),
                    error = state.description,
                    onClick = { showNameInputDialog(state) }
                ),
                state.birthYear?.let {
                    GuidedAction.Simple(
                        title = resources.getString(R.string.birth_year),
                        description = it.selected?.toString(),
                        onClick = { onBirthYearClick(it) }
                    )
                },
                state.gender?.let {
                    GuidedAction.Simple(
                        title = resources.getString(R.string.gender),
                        description = it.selected?.toText(context),
                        onClick = { onGenderClick(it) }
                    )
                },
                state.kidStatus?.let {
                    // The boolean becomes an Enabled or Disabled label. The dialog reports the new
                    // value through state.onKidChanged rather than changing this row directly.
                    GuidedAction.Simple(
                        title = resources.getString(R.string.kid_s_profile),
                        description = resources.getString(if (it) R.string.enabled else R.string.disabled),
                        onClick = { showIsKidPropertyDialog(state.onKidChanged) }
                    )
                },
                GuidedAction.Simple(
                    title = resources.getString(R.string.available_content),
                    description = state.restriction.selected?.toText(context),
                    onClick = { showOptionSelectionDialog(resources.getString(R.string.age_restrictions), state.restriction) { it.toText(context) ?: "" } }
                ),
                GuidedAction.Simple(
                    title = resources.getString(R.string.change_avatar),
                    onClick = state.onChangeAvatar
                ),
                state.onSwitch?.let {
                    GuidedAction.Simple(
                        title = resources.getString(R.string.switch_to_this_profile),
                        onClick = it
                    )
                },
                state.onDelete?.let {
                    GuidedAction.Simple(
                        title = resources.getString(R.string.delete),
                        onClick = {
                            showDeleteConfirmationDialog(
                                profileName = state.name,
                                delete = it
                            )
                        }
                    )
                }
            ).filterNotNull()
        )
        // The header title is the profile name. An image item is created only when a drawable
        // exists, so a failed or missing avatar leaves the header without an image.
        holder.setContent(
            title = state.name,
            image = drawable?.let {
                holder.createDrawableItem(image = it)
            }
        )
    }

    /**
     * Every text dialog in this class goes through this helper, which delegates to the shared
     * dialogs host.
     */
    private fun showDialog(title: String?, text: String?, actions: List<GuidedAction>) {
        dialogs.showActions(title = title, description = text, actions = actions)
    }

    /**
     * Offers two fixed choices. Each one reports its boolean and then closes the dialog.
     */
    private fun showIsKidPropertyDialog(onIsKidChanged: (Boolean) -> Unit) {
        showDialog(
            title = resources.getString(R.string.kid_s_profile),
            text = null,
            actions = listOf<GuidedAction>(
                GuidedAction.Simple(
                    title = resources.getString(R.string.disable),
                    onClick = {
                        onIsKidChanged(false)
                        dismissDialog()
                    }
                ),
                GuidedAction.Simple(
                    title = resources.getString(R.string.enable),
                    onClick = {
                        onIsKidChanged(true)
                        dismissDialog()
                    }
                )
            )
        )
    }

    /**
     * Each edit is passed straight to state.onNameChanged, so submitting only closes the dialog;
     * the value has already been reported.
     */
    private fun showNameInputDialog(state: ProfileEditorState.Editor) {
        showDialog(
            title = resources.getString(R.string.enter_your_name),
            text = null,
            actions = listOf(
                GuidedAction.TextInput(
                    id = "name_id",
                    hint = resources.getString(R.string.your_name),
                    text = state.name,
                    error = state.description,
                    inputType = InputType.TYPE_TEXT_FLAG_CAP_WORDS or
                            InputType.TYPE_TEXT_VARIATION_PERSON_NAME,
                    onSubmit = { dismissDialog() },
                    onTextChanged = state.onNameChanged
                )
            )
        )
    }

    /**
     * Creates one button per entry in option.values, in that order. Picking one calls
     * option.onSelect with that value and then closes the dialog.
     */
    private fun <T> showOptionSelectionDialog(
        title: String,
        option: Choice<T>,
        optionToText: (T) -> String
    ) {
        showDialog(
            title = title,
            text = null,
            actions = option.values.map {
                GuidedAction.Simple(
                    title = optionToText(it),
                    onClick = {
                        option.onSelect(it)
                        dismissDialog()
                    }
                )
            }
        )
    }

    /**
     * Labels each year through BirthYearFormatter as a formatted date. The row itself shows the
     * selected year with plain toString.
     */
    private fun onBirthYearClick(option: Choice<Int>) {
        showOptionSelectionDialog(
            title = resources.getString(R.string.birth_year),
            option = option,
            optionToText = { BirthYearFormatter.formatBirthYear(it) }
        )
    }

    /**
     * A gender whose toText returns null is labelled with an empty string.
     */
    private fun onGenderClick(option: Choice<Gender>) {
        showOptionSelectionDialog(
            title = resources.getString(R.string.gender),
            option = option,
            optionToText = { it.toText(context) ?: "" }
        )
    }

    /**
     * OK calls delete without closing the dialog, while Cancel only closes it.
     */
    fun showDeleteConfirmationDialog(profileName: String, delete: () -> Unit) {
        showDialog(
            title = null,
            text = resources.getString(R.string.delete_confirmation_title, profileName),
            actions = listOf(
                GuidedAction.Simple(
                    title = resources.getString(R.string.ok),
                    onClick = delete
                ),
                GuidedAction.Simple(
                    title = resources.getString(android.R.string.cancel),
                    onClick = { dismissDialog() }
                )
            )
        )
    }

    /**
     * Shows the avatar picker in the shared host. A selection is reported first, then the picker
     * closes.
     */
    override fun showAvatarSelectionDialog(
        availableAvatars: List<AvatarItem>,
        select: (AvatarItem) -> Unit
    ) {
        dialogs.show(
            ProfileAvatarSelectionDialog(
                avatars = availableAvatars,
                onSelected = {
                    select(it)
                    dismissDialog()
                }
            )
        )
    }

    /**
     * Offers a single action that runs closeWithoutSave without closing the dialog itself.
     */
    override fun showCloseWithoutSaveDialog(text: String, closeWithoutSave: () -> Unit) {
        showDialog(
            text = text,
            title = null,
            actions = listOf(
                GuidedAction.Simple(
                    title = resources.getString(R.string.close_without_save),
                    onClick = closeWithoutSave
                )
            )
        )
    }

    /**
     * Create runs setPinCode and leaves the dialog open; Not now only closes it.
     */
    override fun showSetPinCodeDialog(setPinCode: () -> Unit) {
        showDialog(
            title = resources.getString(R.string.set_pin_suggestion_title),
            text = resources.getString(R.string.set_pin_suggestion_message),
            actions = listOf(
                GuidedAction.Simple(
                    title = resources.getString(R.string.create),
                    onClick = setPinCode
                ),
                GuidedAction.Simple(
                    title = resources.getString(R.string.not_now),
                    onClick = { dismissDialog() }
                )
            )
        )
    }

    /**
     * Dispatches on the state type. Only the Editor branch touches the avatar fields; the other
     * branches draw synchronously.
     */
    override fun renderState(state: ProfileEditorState) {
        when (state) {
            ProfileEditorState.Hidden,
            ProfileEditorState.Loading -> holder.setActions(
                listOf(GuidedAction.Empty)
            )
            is ProfileEditorState.Creating -> {
                // The text field submits through state.onSubmit with its own value, and the Create
                // button calls the same callback with an empty string.
                holder.setActions(
                    listOf(
                        GuidedAction.TextInput(
                            id = "name_id",
                            hint = resources.getString(R.string.your_name),
                            text = state.name,
                            error = state.description,
                            inputType = InputType.TYPE_TEXT_FLAG_CAP_WORDS or
                                    InputType.TYPE_TEXT_VARIATION_PERSON_NAME,
                            onTextChanged = state.onTextChanged,
                            onSubmit = state.onSubmit
                        ),
                        GuidedAction.Simple(
                            title = resources.getString(R.string.create),
                            onClick = { state.onSubmit("") }
                        )
                    )
                )
                holder.setContent(
                    title = resources.getString(R.string.new_profile)
                )
            }
            is ProfileEditorState.Editor -> {
                // Records the state and, if the avatar value changed, starts a load that makes
                // avatarSubscription non-null.
                loadAvatarIfNeeded(state)
                // While an avatar load is pending, the load itself renders on completion.
                if (avatarSubscription == null) {
                    renderEditorStateInternal(state, avatarDrawable)
                }
            }
        }
    }

    /**
     * A single OK button closes the dialog and does nothing more.
     */
    override fun showDeleteErrorDialog() {
        showDialog(
            title = null,
            text = resources.getString(R.string.profile_delete_error),
            actions = listOf(
                GuidedAction.Simple(
                    title = resources.getString(R.string.ok),
                    onClick = { dismissDialog() }
                )
            )
        )
    }

    /**
     * Closing from here always reports success to the router.
     */
    override fun closeScreen() {
        router.closeScreen(success = true)
    }

    override fun showEnableParentalControlDialog(enableParentalControl: () -> Unit) {
        showDialog(
            title = resources.getString(R.string.parental_control),
            text = resources.getString(R.string.enable_parental_control_suggestion_message),
            actions = listOf(
                GuidedAction.Simple(
                    title = resources.getString(R.string.activate),
                    onClick = enableParentalControl
                ),
                GuidedAction.Simple(
                    title = resources.getString(R.string.not_now),
                    onClick = { dismissDialog() }
                )
            )
        )
    }

    /**
     * Closes the holder first, then passes the saved profile's id, which may be null, to the
     * router.
     */
    override fun onProfileSaved(profileId: String?) {
        holder.close()
        router.onProfileSaved(profileId)
    }

    /**
     * Uses the same holder.close call as onProfileSaved.
     */
    override fun hideProgress() {
        holder.close()
    }

    /**
     * Wait only closes the dialog so saving can continue, while Exit runs cancelSave.
     */
    override fun showCancelSaveDialog(cancelSave: () -> Unit) {
        showDialog(
            title = resources.getString(R.string.saving_in_progress),
            text = resources.getString(R.string.data_may_be_lost_if_you_exit_now),
            actions = listOf(
                GuidedAction.Simple(
                    title = resources.getString(R.string.wait),
                    onClick = { dismissDialog() }
                ),
                GuidedAction.Simple(
                    title = resources.getString(R.string.exit),
                    onClick = cancelSave
                )
            )
        )
    }
}
