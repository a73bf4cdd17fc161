/*
 * Adapter that shows each IntentAPPItem in its list as a row with the item's icon and title, using
 * the intent_selector layout and reusing recycled rows.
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
import jp.belviren.ministationair2.data.model.IntentAPPItem;

public class IntentAPPAdapter extends ArrayAdapter<IntentAPPItem>
{
	private ArrayList<IntentAPPItem> mOptions;
	private LayoutInflater mInflater;

	public IntentAPPAdapter(Context context, ArrayList<IntentAPPItem> options)
	{
		super(context, R.layout.intent_selector, options);
		mOptions = options;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Inflates only when the list has no recycled row to reuse; a null parent means the root's
		// layout parameters are not applied.
		if (convertView == null) {
		    convertView = mInflater.inflate(R.layout.intent_selector, null);
		}

		//Set APP intent information
		IntentAPPItem currentOption = mOptions.get(position);
		if (currentOption != null) {
		    ImageView icon = (ImageView)convertView.findViewById(R.id.img_Icon);
		    icon.setImageDrawable(currentOption.mIcon);

		    TextView optionName = (TextView)convertView.findViewById(R.id.txt_Name);
		    optionName.setText(currentOption.mTitle);
		} else {
			// A null entry makes this return null instead of a row.
			convertView = null;
		}

		return convertView;
	}
}
