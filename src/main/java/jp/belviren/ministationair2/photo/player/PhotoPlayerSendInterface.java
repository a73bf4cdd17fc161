/*
 * Supplies the send control with the photo item to send.
 */
package jp.belviren.ministationair2.photo.player;

public interface PhotoPlayerSendInterface {
	public PhotoPlayerData getItem();
}
