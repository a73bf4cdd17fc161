package jp.belviren.ministationair2.audio.player;

/**
 * Callbacks from AudioPlayerDataCenter, sent only when a value changes, except onErrorMsg, which
 * is sent on every error.
 */
public interface AudioPlayerListener {
	
	//player index is changed
	public void onPlayerIndexChanged();
	//current time is changed
	public void onCurTimeChanged(int curTime);
	//total time is changed
	public void onTotalTimeChanged(int totalTime);
	//playing status is changed
	public void onPlayingStatusChanged();
	//set error while play processing error
	public void onErrorMsg(String errorMSG);
}
