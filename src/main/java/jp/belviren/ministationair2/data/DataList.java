/*
 * Holds app-wide static lists for files, search results and filter results, plus a sparse map of
 * selected indexes, and builds a first-letter index from a file list. clearAll empties the three
 * lists but leaves selectedIndex as it is.
 */
package jp.belviren.ministationair2.data;

import android.util.SparseIntArray;

import java.util.ArrayList;

import jp.belviren.ministationair2.data.model.FileData;
import jp.belviren.ministationair2.data.model.IndexData;

public class DataList {
    public static ArrayList<Object> fileList = new ArrayList<Object>();
    public static ArrayList<Object> searchList = new ArrayList<Object>();
    public static ArrayList<Object> filterList = new ArrayList<Object>();
    public static SparseIntArray selectedIndex = new SparseIntArray();

    public static void clearAll() {
        fileList.clear();
        searchList.clear();
        filterList.clear();
    }

    /**
     * Adds one IndexData for each run of equal first characters, keeping the position where the
     * run starts. For example, names "apple", "avocado", "banana" give ("a",0) and ("b",2). Only
     * adjacent runs merge, so unsorted input can repeat a letter. Every element must be a FileData
     * with a non-empty name.
     */
    public static ArrayList<Object> getIndexFormFileList(ArrayList<Object> list) {
        ArrayList<Object> indexList = new ArrayList<Object>();
        for (int i = 0; i < list.size(); i++) {
            FileData fileData = (FileData) list.get(i);
            String s = fileData.getName().substring(0, 1);
            if (indexList.size() == 0 || !s.equals(((IndexData) indexList.get(indexList.size() - 1)).getName())) {
                indexList.add(new IndexData(s, i));
            }
        }
        return indexList;
    }
}
