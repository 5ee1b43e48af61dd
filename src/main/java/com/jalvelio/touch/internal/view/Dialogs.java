/*
 * Builds the tutorial alert dialog. Callers may override its title and message, and the single
 * positive button has a null listener, so clicking it only closes the dialog.
 */
package com.jalvelio.touch.internal.view;

import android.app.AlertDialog;
import android.content.Context;

import com.jalvelio.touch.R;

public class Dialogs {
    private Dialogs() {
        throw new IllegalStateException("Non-instantiable class.");
    }

    /**
     * Explains how saving a card works, with a close button. A null title or message takes the
     * default text.
     */
    public static AlertDialog buildTutorialDialog(Context context, CharSequence title, CharSequence message) {
        // create() returns the dialog without showing it; the caller must call show().
        return new AlertDialog.Builder(context)
                .setTitle(title != null ? title : context.getString(R.string.dialog_tutorial_title))
                .setMessage(message != null ? message : context.getString(R.string.dialog_tutorial_message))
                .setPositiveButton(R.string.dialog_tos_close, null)
                .create();
    }
}
