package jp.belviren.ministationair2.component.wheelview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter.
 */
public interface WheelViewAdapter {
	/**
	 * return const item count
	 * @return const item count
	 */
	public int getItemsCount();

	/**
	 * return view item
	 * @param index The item index
	 * @param convertView The old view to reuse, if possible. Note: You should check that this view is non-null and of an appropriate type before using. If it is not possible to convert this view to display the correct data, this method can create a new view.
	 * @param parent The parent that this view will eventually be attached to
	 * @return view item
	 */
	public View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * return empty view item
	 * @param convertView The old view to reuse, if possible. Note: You should check that this view is non-null and of an appropriate type before using. If it is not possible to convert this view to display the correct data, this method can create a new view.
	 * @param parent The parent that this view will eventually be attached to
	 * @return empty view item
	 */
	public View getEmptyItem(View convertView, ViewGroup parent);

	/**
	 * Register an observer that is called when changes happen to the data used by this adapter.
	 * @param observer the object that gets notified when the data set changes.
	 */
	public void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregister an observer that has previously been registered with this adapter via registerDataSetObserver(DataSetObserver).
	 * @param observer the object to unregister.
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);
}
