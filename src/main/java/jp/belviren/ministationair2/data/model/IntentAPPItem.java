package jp.belviren.ministationair2.data.model;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * Holds the title, icon and launch intent of one app offered in a chooser list; all fields are
 * public and may be null when built with the empty constructor.
 */
public class IntentAPPItem {

	public CharSequence mTitle;
	public Drawable mIcon;
	public Intent mAppIntent;

	public IntentAPPItem() {
	}

	public IntentAPPItem(CharSequence title, Drawable icon, Intent intent) {
		mTitle = title;
		mIcon = icon;
		mAppIntent = intent;
	}

	/**
	 * Gets the title for this item.
	 * 
	 * @return The title for this item.
	 */
	public CharSequence getTitle() {
		return mTitle;
	}

	/**
	 * Gets the icon for this item.
	 * 
	 * @return The icon for this item.
	 */
	public Drawable getIcon() {
		return mIcon;
	}

	/**
	 * Gets the app intent for this item.
	 * 
	 * @return The app intent for this item.
	 */
	public Intent getAppIntent() {
		return mAppIntent;
	}

	/**
	 * Sets the title for this item.
	 * 
	 * @param title
	 *            The title to set.
	 */
	public void setTitle(CharSequence title) {
		mTitle = title;
	}

	/**
	 * Sets the icon for this item.
	 * 
	 * @param icon
	 *            The icon to set.
	 */
	public void setIcon(Drawable icon) {
		mIcon = icon;
	}

	/**
	 * Sets the app intent for this item.
	 *
	 * @param intent
	 *            The intent to set.
	 */
	public void setAppIntent(Intent intent) {
		mAppIntent = intent;
	}
}
