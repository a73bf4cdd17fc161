/*
 * Callback that carries an integer command and an optional argument Bundle.
 */
package jp.belviren.ministationair2.audio.player;

import android.os.Bundle;

public interface AudioServiceCmdListener {
	void onAudioServiceCMDChanged(int CMD, Bundle data);
}
