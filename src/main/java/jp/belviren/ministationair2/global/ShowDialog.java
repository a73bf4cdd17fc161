/*
 * Static helpers that build simple dialogs. AlertOK builds and shows a message dialog, while
 * getAlertProgress returns a configured progress dialog that is not yet shown.
 */
package jp.belviren.ministationair2.global;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import jp.belviren.ministationair2.R;

public class ShowDialog {

    public static void AlertOK(Context oContext, int iSystemIcon, String sTitle, String sMSG) {
        AlertDialog.Builder oDlg = new AlertDialog.Builder(oContext);
        oDlg.setIcon(iSystemIcon);

        // sTitle must be non-null because equals is called on it. An empty title means no title is
        // set.
        if (!sTitle.equals(""))
            oDlg.setTitle(sTitle);

        oDlg.setMessage(sMSG);
        // The dialog cannot be cancelled, so the OK button is the only way to close it.
        oDlg.setCancelable(false);
        oDlg.setNeutralButton(R.string.default_btn_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        oDlg.show();
    }

    /**
     * @param oContext input now Activity
     * @return ProgressDialog
     */
    public static ProgressDialog getAlertProgress(Context oContext, String sMSG) {
        // The spinner dialog is returned unshown, so the caller must call show() and later
        // dismiss().
        ProgressDialog progressDialog = new ProgressDialog(oContext);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(sMSG);

        return progressDialog;
    }
}
