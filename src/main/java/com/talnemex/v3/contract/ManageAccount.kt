package com.talnemex.v3.contract

import com.talnemex.v3.items.ManageAccountItem

/** Editing the account's contact and address details. */
object ManageAccount {
    /** What the screen shows besides the fields: a progress or one of its questions. */
    enum class Status { LOADING, CONTENT, SERVER_ERROR_DIALOG, SAVE_CONFIRMATION_DIALOG, EXIT_WITHOUT_SAVE_DIALOG }
}

/** The fields' values and errors, and the status; a null status asks nothing. */
data class ManageAccountState(
    val status: ManageAccount.Status? = null,
    val account: ManageAccountItem? = null,
    val emailErrorRes: Int? = null,
    val countryErrorRes: Int? = null,
    val cityErrorRes: Int? = null,
    val postcodeErrorRes: Int? = null,
    val addressErrorRes: Int? = null
)

interface ManageAccountContractView {
    fun render(state: ManageAccountState)

    fun close()
}

interface ManageAccountPresenter {
    /** The form as the user left it; saving is asked for first. */
    fun submit(item: ManageAccountItem)

    fun save()
}
