/*
 * Callback receiving the ID, name and position of an item picked from a dialog's list.
 */
package jp.belviren.ministationair2.dialog;

public interface QSDialogListListener {

	void onListItemSelected (int dialogId, long listItemId, String listItemName,
			int listItemPosition);
}
