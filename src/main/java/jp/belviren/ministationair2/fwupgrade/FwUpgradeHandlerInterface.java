/*
 * Success callback, run after firmware info is downloaded and re-read.
 */
package jp.belviren.ministationair2.fwupgrade;

public interface FwUpgradeHandlerInterface {
	public void successCallback();
}
