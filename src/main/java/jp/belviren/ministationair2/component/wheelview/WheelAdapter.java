package jp.belviren.ministationair2.component.wheelview;

/**
 * Wheel adapter.
 */
public interface WheelAdapter {
	/**
	 * return count of wheel item
	 * @return count of wheel item
	 */
	public int getItemsCount();
	
	/**
	 * return wheel item string
	 * @param index The item index
	 * @return wheel item string
	 */
	public String getItem(int index);
	
	/**
	 * return wheel item maximum width
	 * @return wheel item maximum width
	 */
	public int getMaximumLength();
}
