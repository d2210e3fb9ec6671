package com.talnemex.v3.view

import android.app.Activity
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.talnemex.pininput.PinCodeLayout

/** Asks for the PIN, or the password, to remove the PIN. */
class DropPinCodeView(
    pinLayout: PinCodeLayout,
    passwordLayout: FrameLayout,
    passwordError: TextView,
    password: EditText,
    activity: Activity,
    loadingLayout: ProgressBar,
    passwordInputDescription: TextView
) : PinAndPasswordView(pinLayout, passwordLayout, passwordError, password, activity, loadingLayout, passwordInputDescription)
