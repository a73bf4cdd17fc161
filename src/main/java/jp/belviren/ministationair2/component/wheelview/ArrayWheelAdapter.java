package jp.belviren.ministationair2.component.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter over a fixed array; each item is a TextView showing items[index].
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	// The Context the views are made in.
	private Context mContext;
	private T[] items;

	/**
	 * @param context the current context
	 * @param items the items shown, in wheel order
	 */
	public ArrayWheelAdapter(Context context, T[] items) {
		mContext = context;
		// The array is kept by reference. Observers are never told of changes to it.
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView textView = getTextView(convertView);
		// Each item is shown by its toString.
		textView.setText(items[index].toString());
		return textView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView textView = getTextView(convertView);
		// The empty row is a normal text row, so rows past the ends of a non-cyclic wheel keep the
		// item height.
		textView.setText("");
		return textView;
	}

	/**
	 * The items never change, so there is nothing to report to an observer.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

	private TextView getTextView(View convertView) {
		// A passed TextView is reused as it is. Any other view is replaced by a new one.
		if (convertView instanceof TextView) {
			return (TextView) convertView;
		}
		TextView textView = new TextView(mContext);
		textView.setGravity(Gravity.CENTER);
		textView.setMaxLines(1);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		// The padding is 8 dp in pixels, so 16 px at density 2.
		int padding = (int) (8 * mContext.getResources().getDisplayMetrics().density);
		textView.setPadding(padding, padding, padding, padding);
		return textView;
	}
}
