package com.talnemex.v3.view

import android.app.Activity
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.talnemex.pininput.PinCodeLayout

/** Asks for the current PIN (or the password) and then the new PIN twice. */
class ChangePinCodeView(
    pinLayout: PinCodeLayout,
    passwordLayout: FrameLayout,
    passwordError: TextView,
    password: EditText,
    activity: Activity,
    loadingLayout: ProgressBar,
    passwordInputDescription: TextView
) : PinAndPasswordView(pinLayout, passwordLayout, passwordError, password, activity, loadingLayout, passwordInputDescription)
