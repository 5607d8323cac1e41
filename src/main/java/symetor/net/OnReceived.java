/*
 * Single-method callback that receives one string result once a request ends.
 */
package symetor.net;

public interface OnReceived {

	public void onFinished(String dst);
}
