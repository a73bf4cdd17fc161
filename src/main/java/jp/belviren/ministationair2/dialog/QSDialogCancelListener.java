/*
 * Callback reporting that the dialog with the given ID was cancelled.
 */
package jp.belviren.ministationair2.dialog;

public interface QSDialogCancelListener {

	void onCancelled (int dialogId);
}
