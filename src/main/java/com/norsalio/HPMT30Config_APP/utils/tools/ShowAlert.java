/*
 * Builds and shows framework AlertDialogs from string resource ids. One is a confirm dialog whose
 * sure and cancel buttons call back into a caller-supplied DialogOnClick; the other is a plain
 * message dialog with a single ok button. Both methods return right after showing, so any answer
 * arrives later through the callback.
 */
package com.norsalio.HPMT30Config_APP.utils.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.norsalio.HPMT30Config_APP.R;

public class ShowAlert {

    /**
     * Two-button dialog: sure calls ClickSure, cancel calls ClickCancel.
     */
    public static void ShowAlertDialog(Context context, int titleRes, int msgRes, final DialogOnClick onClick) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(titleRes);
        alertDialog.setMessage(msgRes);
        alertDialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // onClick is only used when a button is pressed, so a null callback fails then
                // rather than when the dialog is built.
                onClick.ClickSure();
            }
        });
        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                onClick.ClickCancel();
            }
        });
        alertDialog.create();
        alertDialog.show();
    }

    /**
     * One-button message dialog; ok only closes it.
     */
    public static void ShowDialog(Context context, int msgRes) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setMessage(msgRes);
        // A null listener keeps the button's default behaviour, which only dismisses the dialog.
        alertDialog.setPositiveButton(R.string.ok, null);
        alertDialog.create();
        alertDialog.show();
    }

    /**
     * Callers implement both methods. A dialog closed without a button press, such as by the back
     * key, calls neither.
     */
    public interface DialogOnClick {
        void ClickSure();

        void ClickCancel();
    }
}
