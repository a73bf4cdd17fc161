/*
 * Sorts lists of catalog entries in place for display, picking a comparator from a sort key and a
 * direction. Each method returns early when the list is null or has fewer than two items.
 * Otherwise it hands one anonymous comparator to Collections.sort, whose stable sort keeps the
 * input order of equal items. Descending order comes from swapping the operands of the same
 * comparison, not from reversing the list. The two instance methods cast raw Object elements to
 * the model type the key needs, while the static method sorts typed upload items and returns the
 * list it was given.
 */
package jp.belviren.ministationair2.global;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jp.belviren.ministationair2.data.model.AudioData;
import jp.belviren.ministationair2.data.model.AutoUploadItem;
import jp.belviren.ministationair2.data.model.CategoryData;
import jp.belviren.ministationair2.data.model.FileData;
import jp.belviren.ministationair2.data.model.VideoData;

public class SortArrayList {

	/**
	 * Elements must be CategoryData, or comparing two of them throws ClassCastException. sortBy
	 * must not be null, because a switch on a null enum throws NullPointerException. Keys other
	 * than SIZE and NAME leave the list as it was.
	 */
	public void categoryListSortBy(ArrayList<Object> alList, GlobalVariables.SortBy sortBy, GlobalVariables.SortDir sortDir) {
		// A null or single-item list needs no sorting, so it returns untouched.
		if (alList == null || 2 > alList.size())
			return;

		// CategoryListの型は CategoryData
		switch (sortBy) {
		case SIZE:
			// Categoryにはsizeが無いので件数で並べる
			if (sortDir == GlobalVariables.SortDir.ASC) {
				// Counts are boxed as Double and compared as numbers, so counts 3 and 10 give -1
				// and 3 comes first in ascending order.
				Collections.sort(alList, new Comparator<Object>() {
					@Override
					public int compare(Object o1, Object o2) {
						Double d1 = Double.valueOf(((CategoryData) o1).getCount());
						Double d2 = Double.valueOf(((CategoryData) o2).getCount());
						return d1.compareTo(d2);
					}
				});
			} else {
				Collections.sort(alList, new Comparator<Object>() {
					@Override
					public int compare(Object o1, Object o2) {
						Double d1 = Double.valueOf(((CategoryData) o1).getCount());
						Double d2 = Double.valueOf(((CategoryData) o2).getCount());
						// Swapping d2 and d1 reverses the ascending result: with counts 3 and 10
						// this returns 1, putting 10 first.
						return d2.compareTo(d1);
					}
				});
			}
			break;
		case NAME:
			if (sortDir == GlobalVariables.SortDir.ASC) {
				Collections.sort(alList, new Comparator<Object>() {
					@Override
					public int compare(Object o1, Object o2) {
						// The comparison ignores case, so "apple" and "Apple" tie and keep their
						// input order under the stable sort. Titles must be non-null.
						return ((CategoryData) o1).getTitle().compareToIgnoreCase(((CategoryData) o2).getTitle());
					}
				});
			} else {
				Collections.sort(alList, new Comparator<Object>() {
					@Override
					public int compare(Object o1, Object o2) {
						return ((CategoryData) o2).getTitle().compareToIgnoreCase(((CategoryData) o1).getTitle());
					}
				});
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Elements are cast to FileData for the name, size and date keys. For the media keys they are
	 * cast to AudioData, or, for DURATION only, to the type sType selects.
	 */
	public void fileListSortBy(ArrayList<Object> alList, GlobalVariables.SortBy sortBy, GlobalVariables.SortDir sortDir, GlobalVariables.SortType sType) {
		if (alList == null || 2 > alList.size())
			return;

		// FileListの型は FileData AudioData VideoData
		switch (sortBy) {
		case NAME:
			if (sortDir == GlobalVariables.SortDir.ASC) {
				Collections.sort(alList, new Comparator<Object>() {
					@Override
					public int compare(Object o1, Object o2) {
						// isFile returns a Boolean, and Boolean ordering puts false before true,
						// so non-file items are grouped ahead of files. This grouping holds in
						// both directions, because only the tie-break below swaps its operands.
						int ret = ((FileData) o1).isFile().compareTo(((FileData) o2).isFile());
						if (ret == 0) {
							ret = ((FileData) o1).getName().compareToIgnoreCase(((FileData) o2).getName());
						}
						return ret;
					}
				});
			} else {
				Collections.sort(alList, new Comparator<Object>() {
					@Override
					public int compare(Object o1, Object o2) {
						int ret = ((FileData) o1).isFile().compareTo(((FileData) o2).isFile());
						if (ret == 0) {
							// Only the name comparison is reversed, so a non-file still sorts
							// before a file in descending order.
							ret = ((FileData) o2).getName().compareToIgnoreCase(((FileData) o1).getName());
						}
						return ret;
					}
				});
			}
			break;
		case SIZE:
			if (sortDir == GlobalVariables.SortDir.ASC) {
				Collections.sort(alList, new Comparator<Object>() {
					@Override
					public int compare(Object o1, Object o2) {
						int ret = ((FileData) o1).isFile().compareTo(((FileData) o2).isFile());
						if (ret == 0) {
							// Sizes are compared through Double within each isFile group, so a
							// size of 2048 sorts after 512 ascending and before it descending.
							Double d1 = Double.valueOf(((FileData) o1).getSize());
							Double d2 = Double.valueOf(((FileData) o2).getSize());
							ret = d1.compareTo(d2);
						}
						return ret;
					}
				});
			} else {
				Collections.sort(alList, new Comparator<Object>() {
					@Override
					public int compare(Object o1, Object o2) {
						int ret = ((FileData) o1).isFile().compareTo(((FileData) o2).isFile());
						if (ret == 0) {
							Double d1 = Double.valueOf(((FileData) o1).getSize());
							Double d2 = Double.valueOf(((FileData) o2).getSize());
							ret = d2.compareTo(d1);
						}
						return ret;
					}
				});
			}
			break;
		case DATE:
			if (sortDir == GlobalVariables.SortDir.ASC) {
				Collections.sort(alList, new Comparator<Object>() {
					@Override
					public int compare(Object o1, Object o2) {
						int ret = ((FileData) o1).isFile().compareTo(((FileData) o2).isFile());
						if (ret == 0) {
							// Dates are read as numbers from getDate and compared like sizes,
							// still inside the isFile groups.
							Double d1 = Double.valueOf(((FileData) o1).getDate());
							Double d2 = Double.valueOf(((FileData) o2).getDate());
							ret = d1.compareTo(d2);
						}
						return ret;
					}
				});
			} else {
				Collections.sort(alList, new Comparator<Object>() {
					@Override
					public int compare(Object o1, Object o2) {
						int ret = ((FileData) o1).isFile().compareTo(((FileData) o2).isFile());
						if (ret == 0) {
							Double d1 = Double.valueOf(((FileData) o1).getDate());
							Double d2 = Double.valueOf(((FileData) o2).getDate());
							ret = d2.compareTo(d1);
						}
						return ret;
					}
				});
			}
			break;
		case ARTIST:
			if (sortDir == GlobalVariables.SortDir.ASC) {
				Collections.sort(alList, new Comparator<Object>() {
					@Override
					public int compare(Object o1, Object o2) {
						// The artist and album keys skip the isFile grouping and compare the
						// strings directly, ignoring case. The values must be non-null.
						return ((AudioData) o1).getArtist().compareToIgnoreCase(((AudioData) o2).getArtist());
					}
				});
			} else {
				Collections.sort(alList, new Comparator<Object>() {
					@Override
					public int compare(Object o1, Object o2) {
						return ((AudioData) o2).getArtist().compareToIgnoreCase(((AudioData) o1).getArtist());
					}
				});
			}
			break;
		case ALBUM:
			if (sortDir == GlobalVariables.SortDir.ASC) {
				Collections.sort(alList, new Comparator<Object>() {
					@Override
					public int compare(Object o1, Object o2) {
						return ((AudioData) o1).getAlbum().compareToIgnoreCase(((AudioData) o2).getAlbum());
					}
				});
			} else {
				Collections.sort(alList, new Comparator<Object>() {
					@Override
					public int compare(Object o1, Object o2) {
						return ((AudioData) o2).getAlbum().compareToIgnoreCase(((AudioData) o1).getAlbum());
					}
				});
			}
			break;
		case DURATION:
			if (sortDir == GlobalVariables.SortDir.ASC) {
				Collections.sort(alList, new Comparator<Object>() {
					@Override
					public int compare(Object o1, Object o2) {
						// Starting at 0 means that when sType is neither AUDIO nor VIDEO, every
						// pair ties and the stable sort leaves the list in input order.
						int ret = 0;
						// The comparator captures sType, so every pair in one sort uses the same
						// cast, and all elements must be castable to the type chosen.
						if (sType == GlobalVariables.SortType.AUDIO) {
							ret = ((AudioData) o1).isFile().compareTo(((AudioData) o2).isFile());

							if (ret == 0) {
								Double d1 = Double.valueOf(((AudioData) o1).getDuration());
								Double d2 = Double.valueOf(((AudioData) o2).getDuration());
								ret = d1.compareTo(d2);
							}
						} else if (sType == GlobalVariables.SortType.VIDEO) {
							ret = ((VideoData) o1).isFile().compareTo(((VideoData) o2).isFile());
							if (ret == 0) {
								Double d1 = Double.valueOf(((VideoData) o1).getDuration());
								Double d2 = Double.valueOf(((VideoData) o2).getDuration());
								ret = d1.compareTo(d2);
							}
						}
						return ret;
					}
				});
			} else {
				Collections.sort(alList, new Comparator<Object>() {
					@Override
					public int compare(Object o1, Object o2) {
						int ret = 0;
						if (sType == GlobalVariables.SortType.AUDIO) {
							ret = ((AudioData) o1).isFile().compareTo(((AudioData) o2).isFile());

							if (ret == 0) {
								Double d1 = Double.valueOf(((AudioData) o1).getDuration());
								Double d2 = Double.valueOf(((AudioData) o2).getDuration());
								ret = d2.compareTo(d1);
							}
						} else if (sType == GlobalVariables.SortType.VIDEO) {
							ret = ((VideoData) o1).isFile().compareTo(((VideoData) o2).isFile());

							if (ret == 0) {
								Double d1 = Double.valueOf(((VideoData) o1).getDuration());
								Double d2 = Double.valueOf(((VideoData) o2).getDuration());
								ret = d2.compareTo(d1);
							}
						}
						return ret;
					}
				});
			}
			break;
		default:
			break;
		}
	}

	/**
	 * This method is static and returns the list it received, sorted in place, so the argument and
	 * the result are the same object. A null or short list comes back as given.
	 */
	public static ArrayList<AutoUploadItem> autoUploadItemSortBy(ArrayList<AutoUploadItem> alList, GlobalVariables.SortBy sortBy, GlobalVariables.SortDir sortDir) {
		if (alList == null || 2 > alList.size())
			return alList;

		switch (sortBy) {
		case DATE:
			if (sortDir == GlobalVariables.SortDir.ASC) {
				Collections.sort(alList, new Comparator<AutoUploadItem>() {
					@Override
					public int compare(AutoUploadItem o1, AutoUploadItem o2) {
						// getTimeLong values are boxed as Double for the comparison, and items
						// with equal times keep their relative order.
						Double d1 = Double.valueOf(o1.getTimeLong());
						Double d2 = Double.valueOf(o2.getTimeLong());
						return d1.compareTo(d2);
					}
				});
			} else {
				Collections.sort(alList, new Comparator<AutoUploadItem>() {
					@Override
					public int compare(AutoUploadItem o1, AutoUploadItem o2) {
						Double d1 = Double.valueOf(o1.getTimeLong());
						Double d2 = Double.valueOf(o2.getTimeLong());
						// Swapping the operands puts the larger time value first.
						return d2.compareTo(d1);
					}
				});
			}
			break;
		// Keys other than DATE return the list unsorted.
		default:
			break;
		}
		return alList;
	}

}
