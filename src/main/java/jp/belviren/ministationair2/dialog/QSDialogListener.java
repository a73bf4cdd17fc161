/*
 * Callback reporting positive or negative button clicks, each tagged with the dialog's ID.
 */
package jp.belviren.ministationair2.dialog;

public interface QSDialogListener {

	void onPositiveButtonClicked(int dialogId);
	void onNegativeButtonClicked(int dialogId);
}
