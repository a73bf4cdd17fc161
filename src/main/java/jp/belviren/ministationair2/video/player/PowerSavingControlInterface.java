/*
 * Callback run on PowerSavingControl's handler thread once exiting power saving completes.
 */
package jp.belviren.ministationair2.video.player;

public interface PowerSavingControlInterface {
	public void exitPWSModeCompletedCallback();
}
