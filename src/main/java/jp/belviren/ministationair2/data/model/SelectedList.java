/*
 * Static, process-wide list of selected items, kept separate from Playlist.selectedList.
 */
package jp.belviren.ministationair2.data.model;

import java.util.ArrayList;

public class SelectedList {
	public static ArrayList<Object> selectedList = new ArrayList<Object>();
}
