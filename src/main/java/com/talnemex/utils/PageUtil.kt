/*
 * Opens the sign-in flow's pages through Navigator by page id. Since navigate's Boolean result is
 * ignored, a call for a page Navigator has not registered does nothing and reports nothing.
 */
package com.talnemex.utils

import android.os.Bundle
import com.talnemex.app.Page

/** Opens the pages of the sign-in flows. */
object PageUtil {
    @JvmStatic
    fun showSignUpWeb() {
        Navigator.navigate(Page.SIGN_UP_WEB)
    }

    @JvmStatic
    fun showPasswordReset(phoneOrEmail: String) {
        // Passes the entered phone or email under the key phone_or_email, the same key showSignUp
        // uses.
        Navigator.navigate(Page.RESET_PASSWORD, Bundle().apply { putString("phone_or_email", phoneOrEmail) })
    }

    @JvmStatic
    fun showSignUp(phoneOrEmail: String) {
        Navigator.navigate(Page.SIGN_UP, Bundle().apply { putString("phone_or_email", phoneOrEmail) })
    }

    @JvmStatic
    fun showMainPage() {
        Navigator.navigate(Page.LOAD_AND_SHOW_MAIN)
    }

    @JvmStatic
    fun showSignIn() {
        Navigator.navigate(Page.SIGN_IN)
    }
}
