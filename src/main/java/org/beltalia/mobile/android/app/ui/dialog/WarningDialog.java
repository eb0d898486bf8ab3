package org.beltalia.mobile.android.app.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A warning with one button that closes it.
 */
public class WarningDialog {

    public void showCustomDialog(Context context, int messageId) {
        new AlertDialog.Builder(context)
                .setMessage(messageId)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
