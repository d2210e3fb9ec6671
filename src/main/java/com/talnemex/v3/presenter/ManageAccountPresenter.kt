/*
 * Keeps three values: loaded, the account as the server last returned it; edited, the user's
 * latest submission; and state, which is rendered again on each attach. submit checks the email,
 * then shows an error, rerenders unchanged details, or asks for confirmation. save sends the
 * edited details and closes the view. Dialog statuses are one-shot, because render clears them
 * from the kept state after showing them.
 */
package com.talnemex.v3.presenter

import android.util.Patterns
import com.talnemex.api.ApiUser
import com.talnemex.lib.R
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.contract.ManageAccount
import com.talnemex.v3.contract.ManageAccountContractView
import com.talnemex.v3.contract.ManageAccountState
import com.talnemex.v3.items.ManageAccountItem
import com.talnemex.data.subscriptions.AccountData

/**
 * Loads the account (GET /v1/account), and saves the edited details (PATCH /v1/account) after
 * the user confirms. Leaving with unsaved edits asks first.
 */
class ManageAccountPresenter : MvpPresenter<ManageAccountContractView>(),
    com.talnemex.v3.contract.ManageAccountPresenter {

    private var loaded: ManageAccountItem? = null
    private var edited: ManageAccountItem? = null
    private var state = ManageAccountState(ManageAccount.Status.LOADING)

    /**
     * For example, SAVE_CONFIRMATION_DIALOG is rendered once and then kept with a null status, so
     * a reattach shows the fields without the dialog. LOADING is kept, so a reattach still shows
     * progress.
     */
    private fun render(newState: ManageAccountState) {
        state = newState
        withView { render(newState) }
        // A question is asked once; later renders only refresh the fields.
        if (newState.status != ManageAccount.Status.LOADING && newState.status != null) {
            state = newState.copy(status = null)
        }
    }

    override fun onViewAttached() {
        super.onViewAttached()
        withView { render(state) }
        // loaded stays null after a failed load, so each attach tries again until one load
        // succeeds.
        if (loaded == null) {
            load()
        }
    }

    private fun load() {
        render(ManageAccountState(ManageAccount.Status.LOADING))
        // A failure keeps the user's edits in the error state. A success sets both loaded and
        // edited to the account, so nothing counts as unsaved.
        ApiUser().accountInfo.toTask(
            { render(ManageAccountState(ManageAccount.Status.SERVER_ERROR_DIALOG, edited)) },
            { response ->
                val account = response.data.toItem()
                loaded = account
                edited = account
                render(ManageAccountState(ManageAccount.Status.CONTENT, account))
            }
        ).runWhileViewAttached()
    }

    private fun AccountData.toItem() = ManageAccountItem(
        email = email.orEmpty(),
        postcode = postcode.orEmpty(),
        address = address.orEmpty(),
        country = country.orEmpty(),
        city = city.orEmpty()
    )

    override fun submit(item: ManageAccountItem) {
        edited = item
        // An empty email is accepted; only a non-empty one must match the platform's email
        // pattern.
        val emailError = R.string.invalid_email.takeIf { item.email.isNotEmpty() && !Patterns.EMAIL_ADDRESS.matcher(item.email).matches() }
        when {
            emailError != null -> render(ManageAccountState(null, item, emailErrorRes = emailError))
            // Details equal to the loaded ones skip the confirmation and are only rendered again.
            item == loaded -> render(ManageAccountState(null, item))
            else -> render(ManageAccountState(ManageAccount.Status.SAVE_CONFIRMATION_DIALOG, item))
        }
    }

    override fun save() {
        // Does nothing when nothing was loaded or submitted.
        val item = edited ?: return
        render(ManageAccountState(ManageAccount.Status.LOADING, item))
        ApiUser().updateAccountInfo(item.email, item.country, item.postcode, item.address, item.city).toTask(
            { render(ManageAccountState(ManageAccount.Status.SERVER_ERROR_DIALOG, item)) },
            { response ->
                loaded = response.data.toItem()
                // The server's reply becomes the new baseline, so onBackPressed no longer holds
                // the screen back.
                edited = loaded
                withView { close() }
            }
        ).runTask()
    }

    /** True when leaving is held back to ask about unsaved edits. */
    fun onBackPressed(): Boolean =
        if (edited != null && edited != loaded) {
            render(ManageAccountState(ManageAccount.Status.EXIT_WITHOUT_SAVE_DIALOG, edited))
            true
        } else false
}
