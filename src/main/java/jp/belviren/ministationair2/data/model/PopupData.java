/*
 * Mutable holder for one popup menu item: its PopupItem id, a sticky flag, an icon and a display
 * name.
 */
package jp.belviren.ministationair2.data.model;

import android.graphics.drawable.Drawable;

import jp.belviren.ministationair2.global.GlobalVariables;

public class PopupData {
	
	/**
	 * These fields are public, so the getters and setters are not the only way to read or change
	 * them.
	 */
	public GlobalVariables.PopupItem mp_ID;
	public boolean mb_Sticky;
	public Drawable mdb_Icon;
	public String ms_Name;
	
	/**
	 * Stores each argument as given, with no null checks.
	 */
	public PopupData(GlobalVariables.PopupItem mp_ID, boolean mb_Sticky, Drawable mdb_Icon, String ms_Name) {
		super();
		this.mp_ID = mp_ID;
		this.mb_Sticky = mb_Sticky;
		this.mdb_Icon = mdb_Icon;
		this.ms_Name = ms_Name;
	}
	
	public GlobalVariables.PopupItem getID() {
		return mp_ID;
	}
	
	public boolean isSticky() {
		return mb_Sticky;
	}
	
	public Drawable getIcon() {
		return mdb_Icon;
	}
	
	public String getName() {
		return ms_Name;
	}
	
	public void setID(GlobalVariables.PopupItem p_ID) {
		this.mp_ID = p_ID;
	}
	
	public void setSticky(boolean b_Sticky) {
		this.mb_Sticky = b_Sticky;
	}
	
	public void setIcon(Drawable db_Icon) {
		this.mdb_Icon = db_Icon;
	}
	
	public void setName(String s_Name) {
		this.ms_Name = s_Name;
	}
}
