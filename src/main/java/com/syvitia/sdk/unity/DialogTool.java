/*
 * Static helper around AlertDialog.Builder that sets the title, the message and both buttons in
 * one call, and adds an icon only when the caller asks for one.
 */
package com.syvitia.sdk.unity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class DialogTool {

    /**
     * Builds, without showing, a dialog with a negative and a positive button. An icon of -1
     * means none.
     */
    public static AlertDialog createConfirmDialog(Activity activity, String title, String message,
                                                  String negative, String positive,
                                                  DialogInterface.OnClickListener negativeListener,
                                                  DialogInterface.OnClickListener positiveListener,
                                                  int icon) {
        // Each call builds a new dialog; a null listener still leaves its button closing the
        // dialog when pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(negative, negativeListener)
                .setPositiveButton(positive, positiveListener);
        // Only -1 means no icon; any other value, 0 included, is handed to setIcon as a drawable
        // resource id.
        if (icon != -1) {
            builder.setIcon(icon);
        }
        return builder.create();
    }
}
