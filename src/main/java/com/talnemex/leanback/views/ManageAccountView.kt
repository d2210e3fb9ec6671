/*
 * Guided screen for editing account details through five editable input rows, which are built once
 * as properties and reused across renders. Submitting any row reads all five titles into a
 * ManageAccountItem for the presenter. render applies presenter state by starting dialogs and
 * syncing field text and errors. It also swaps the action list between a progress row while
 * loading and the form otherwise. Dialog answers either close the activity or call the presenter's
 * save.
 */
package com.talnemex.leanback.views

import androidx.leanback.widget.GuidedInputAction
import com.talnemex.kotlin.extensions.rx.subscribeWith
import com.talnemex.leanback.R
import com.talnemex.leanback.utils.guided.DialogParams
import com.talnemex.leanback.utils.guided.GuidanceData
import com.talnemex.leanback.utils.guided.GuidedScreen
import com.talnemex.v3.contract.ManageAccount
import com.talnemex.v3.contract.ManageAccountContractView
import com.talnemex.v3.contract.ManageAccountPresenter
import com.talnemex.v3.contract.ManageAccountState
import com.talnemex.v3.items.ManageAccountItem

class ManageAccountView(screen: GuidedScreen) : GuidedMvpView<ManageAccountPresenter>(screen), ManageAccountContractView {
    /**
     * These property initialisers run before the init block below, and each one uses the screen's
     * activity as its context.
     */
    private val emailField: GuidedInputAction = createInputAction(R.string.your_email)
    private val countryField: GuidedInputAction = createInputAction(R.string.your_country)
    private val cityField: GuidedInputAction = createInputAction(R.string.your_city)
    private val postcodeField: GuidedInputAction = createInputAction(R.string.your_postcode)
    private val addressField: GuidedInputAction = createInputAction(R.string.your_address)

    private fun showServerErrorDialog() {
        // showDialog may return null, and then nothing is subscribed. A positive answer closes the
        // screen.
        screen.showDialog(DialogParams(resources.getString(R.string.unknown_server_error_confirmation),
                positiveLabel = resources.getString(R.string.yes), negativeLabel = resources.getString(R.string.no)))
                ?.subscribeWith(onSuccess = { result -> if (result) close() })
    }

    private fun createInputAction(titleRes: Int) =
            GuidedInputAction.Builder(context)
                    .also {
                        it.editable(true)
                        it.description(titleRes)
                        // The resource string labels the field as its description, while the
                        // editable title holds what the user types.
                        it.descriptionEditable(false)
                    }
                    .build()
                    .also {
                        it.setOnSubmitListener(object : GuidedInputAction.OnSubmitListener {
                            override fun onSubmit(s: String?) {
                                submitAccount()
                            }
                        })
                    }

    private fun submitAccount() {
        presenter?.submit(
                ManageAccountItem(
                        email = emailField.getTitle()?.toString() ?: "",
                        postcode = postcodeField.getTitle()?.toString() ?: "",
                        address = addressField.getTitle()?.toString() ?: "",
                        country = countryField.getTitle()?.toString() ?: "",
                        city = cityField.getTitle()?.toString() ?: ""))
    }

    override fun close() {
        // Skips finish when the activity is already finishing, so a second dialog answer does not
        // finish it again.
        screen.activity.takeUnless { it.isFinishing }?.finish()
    }

    override fun render(state: ManageAccountState) {
        state.status?.let { status ->
            when (status) {
                ManageAccount.Status.SERVER_ERROR_DIALOG -> showServerErrorDialog()
                ManageAccount.Status.SAVE_CONFIRMATION_DIALOG -> showSaveConfirmation()
                ManageAccount.Status.EXIT_WITHOUT_SAVE_DIALOG -> showExitWithoutSavingAlert()
                // While loading, the list holds only the progress row. The final setActions below
                // is skipped for LOADING, so this row stays on screen.
                ManageAccount.Status.LOADING -> screen.setActions(listOf(createProgressAction()))
                else -> {
                }
            }
        }

        // Titles are written only where they differ from the account. A null account sets every
        // differing field to null.
        state.account.let { account ->
            if (emailField.getTitle() != account?.email)
                emailField.setTitle(account?.email)
            if (countryField.getTitle() != account?.country)
                countryField.setTitle(account?.country)
            if (cityField.getTitle() != account?.city)
                cityField.setTitle(account?.city)
            if (postcodeField.getTitle() != account?.postcode)
                postcodeField.setTitle(account?.postcode)
            if (addressField.getTitle() != account?.address)
                addressField.setTitle(account?.address)
        }

        // Each render passes every field's error from state, and passes null wherever the error
        // resource is null.
        emailField.setError(state.emailErrorRes?.let(resources::getString))
        countryField.setError(state.countryErrorRes?.let(resources::getString))
        cityField.setError(state.cityErrorRes?.let(resources::getString))
        postcodeField.setError(state.postcodeErrorRes?.let(resources::getString))
        addressField.setError(state.addressErrorRes?.let(resources::getString))
        if (state.status != ManageAccount.Status.LOADING)
            screen.setActions(listOf(emailField, countryField, cityField, postcodeField, addressField))
    }

    private fun showExitWithoutSavingAlert() {
        screen.showDialog(DialogParams(resources.getString(R.string.account_without_saving_message),
                positiveLabel = resources.getString(R.string.yes), negativeLabel = resources.getString(R.string.no)))
                ?.subscribeWith(onSuccess = { result -> if (result) close() })
    }

    private fun showSaveConfirmation() {
        screen.showDialog(DialogParams(resources.getString(R.string.account_change_confirmation),
                positiveLabel = resources.getString(R.string.save), negativeLabel = resources.getString(R.string.no)))
                ?.subscribeWith(onSuccess = { result -> if (result) presenter?.save() else close() })
    }

    init {
        screen.setGuidance(GuidanceData(resources.getString(R.string.manage_account)))
    }
}
