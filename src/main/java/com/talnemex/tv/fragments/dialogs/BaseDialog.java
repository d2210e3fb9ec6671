/*
 * Abstract parent for the message dialogs; adds nothing to the support DialogFragment.
 */
package com.talnemex.tv.fragments.dialogs;

import android.support.v4.app.DialogFragment;

public abstract class BaseDialog extends DialogFragment {
}
