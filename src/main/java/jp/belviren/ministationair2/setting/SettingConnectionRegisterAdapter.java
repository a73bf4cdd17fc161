/*
 * Feeds a list of registered devices from a cursor returned by MediaContentProviderUtil, with one
 * row per device showing its SSID. In edit mode each row shows a check icon, and taps toggle
 * entries in selectedList, which maps row positions to MAC ids read from the cursor. Each change
 * to the selection reports the new count back to the SettingConnectionRegisterFragment found by
 * tag. refresh must run before any rows appear, since getCount is zero while no cursor is held.
 */
package jp.belviren.ministationair2.setting;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.data.model.DiscoveryData;
import jp.belviren.ministationair2.data.provider.MediaContentProviderUtil;

public class SettingConnectionRegisterAdapter extends BaseAdapter {	
	protected MediaContentProviderUtil mediaContentProviderUtil = new MediaContentProviderUtil();
	
	private Context mContext;
	private final SettingConnectionRegisterFragment settingConnectionRegisterFragment;
	
	private Cursor cursorRegister = null;
	/**
	 * Keys are row positions; a position counts as selected only when its stored value is
	 * non-zero, because SparseIntArray.get returns 0 for missing keys.
	 */
	private SparseIntArray selectedList = new SparseIntArray();
	private boolean mIsEditMode = false;
	
	public SettingConnectionRegisterAdapter(Context context) {
		mContext = context;
		
		// Requires the context to be a FragmentActivity that already holds the register fragment
		// under this tag; otherwise the field is null and later updateSelectCount calls fail.
		settingConnectionRegisterFragment = (SettingConnectionRegisterFragment) ((FragmentActivity) mContext)
			.getSupportFragmentManager().findFragmentByTag("settingConnectionRegisterFragment");
	}
	
	public void closeCursor() {
		if (cursorRegister != null) {
			cursorRegister.close();
		}
	}
	
	public void clearCursor() {
	    if (cursorRegister != null) {
	        // Drops the reference without closing the cursor, so the caller must close it first if
	        // it is to be released.
	        cursorRegister = null;
	    }
	    notifyDataSetChanged();
	}
	
	public Cursor getCursor() {
		return cursorRegister;
	}
	
	public void refresh() {
		// The old cursor is closed before the new query so the adapter never holds two open
		// cursors.
		closeCursor();
		cursorRegister = mediaContentProviderUtil.getRegisterCursor(mContext);
	    notifyDataSetChanged();
	}
	
	public void update() {
		notifyDataSetChanged();
	}
	
	public void setEditMode(boolean isEditMode) {
		mIsEditMode = isEditMode;
		notifyDataSetChanged();
		
		// Entering edit mode pushes the current count to the fragment, while leaving it discards
		// every selection so none reappear next time.
		if(mIsEditMode == true) {
			settingConnectionRegisterFragment.updateSelectCount(getSelectedCount());
		}
		else {
			selectedList.clear();
		}
	}
	
	public boolean getEditMode() {
		return mIsEditMode;
	}
	
	public void setCheckedChanged(int position) {
		// Toggles the row: tapping row 2 once stores its MAC id under key 2, and tapping it again
		// deletes key 2, which returns the count to its prior value.
		if(selectedList.get(position) != 0) {
			selectedList.delete(position);
		}
		else {
			selectedList.put(position, mediaContentProviderUtil.getMACIDFormCursor(cursorRegister, position));
		}
		notifyDataSetChanged();
		
		settingConnectionRegisterFragment.updateSelectCount(getSelectedCount());
	}
	
	public int getSelectedCount() {
		return selectedList.size();
	}
	
	public void setSelectedItems(SparseIntArray selectedlist) {
		// The given array is adopted by reference rather than copied, so later changes made by
		// either side are shared.
		selectedList = selectedlist;
		settingConnectionRegisterFragment.updateSelectCount(getSelectedCount());
	}
	
	public SparseIntArray getSelectedItems() {
		return selectedList;
	}
	
	@Override
	public int getCount() {
		return (cursorRegister != null) ? cursorRegister.getCount() : 0;
	}
	
	@Override
	public Object getItem(int position) {
		return mediaContentProviderUtil.getRegisterDataFormCursor(cursorRegister, position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
		    holder = new ViewHolder();
		    convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_register, null);
		    holder.img_RegisterCheck = (ImageView) convertView.findViewById(R.id.img_RegisterCheck);
		    holder.txt_DeviceName = (TextView) convertView.findViewById(R.id.txt_DeviceName);
		    convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Rows at or past the cursor's end are not rebound and keep whatever content their
		// recycled view already had.
		if (position < cursorRegister.getCount()) {
		    DiscoveryData data = mediaContentProviderUtil.getRegisterDataFormCursor(cursorRegister, position);
		    
		    holder.txt_DeviceName.setText(data.getSSID());
		    
		    if(mIsEditMode == true) {
		    	holder.img_RegisterCheck.setVisibility(View.VISIBLE);
		    	
		    	if(selectedList.get(position) != 0) {
		    		holder.img_RegisterCheck.setImageResource(R.drawable.ic_action_selected);
		    	}
		    	else {
		    		holder.img_RegisterCheck.setImageResource(R.drawable.ic_action_unselected);
		    	}//if(selectedList.get(position) != 0)
		    }
		    else {
		    	holder.img_RegisterCheck.setVisibility(View.GONE);
		    }//if(mIsEditMode == true)
		}//if (position < cursorRegister.getCount())
		
	    return convertView;
	}
	
	private static class ViewHolder {
		ImageView img_RegisterCheck;
		TextView txt_DeviceName;
	}
}
