/*
 * Shows each CopyItem as a row from the sendto_target_selector layout, with the same folder icon
 * on every row plus the item's name and path.
 */
package jp.belviren.ministationair2.file.manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.data.model.CopyItem;

public class SendTargetAdapter extends ArrayAdapter<CopyItem>{
	private ArrayList<CopyItem> mOptions;
	private LayoutInflater mInflater;

	public SendTargetAdapter(Context context, ArrayList<CopyItem> options) {
		super(context, R.layout.sendto_target_selector, options);
		mOptions = options;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a row only when the list offers no recycled view; a recycled row is refilled
		// below, so every field must be set again each time.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.sendto_target_selector, null);
		}

		CopyItem item = mOptions.get(position);
		if (item != null) {
			((ImageView) convertView.findViewById(R.id.img_Icon)).setImageResource(R.drawable.default_folder);
			((TextView) convertView.findViewById(R.id.txt_Name)).setText(item.getName());
			((TextView) convertView.findViewById(R.id.txt_Path)).setText(item.getPath());
		} else {
			// A null entry in the list yields a null row rather than an empty one.
			convertView = null;
		}
		return convertView;
	}
}
