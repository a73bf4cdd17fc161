/*
 * Static, process-wide store of the selected playlist items and the playlist name.
 */
package jp.belviren.ministationair2.data.model;

import java.util.ArrayList;

public class Playlist {
	public static ArrayList<Object> selectedList = new ArrayList<Object>();

	public static String playlistName;
}
