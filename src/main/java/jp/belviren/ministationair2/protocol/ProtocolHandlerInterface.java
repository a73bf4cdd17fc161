/*
 * Reports whether an int-coded protocol action succeeded or failed.
 */
package jp.belviren.ministationair2.protocol;

public interface ProtocolHandlerInterface {
	public void successCallback(int action);
	public void errorCallback(int action);
}
