package jp.belviren.ministationair2.data.model;

/**
 * One entry of the alphabet index: the letter shown and the list position it jumps to.
 */
public class IndexData {
	private String mName = "";
	private int mIndex = 0;
	
	/**
	 * Both values are kept as given. The index is not checked against the list.
	 */
	public IndexData(String name, int index) {
		mName = name;
		mIndex = index;
	}
	
	public String getName() {
		return mName;
	}
	
	public int getIndex() {
		return mIndex;
	}
}
