package cn.lorrizo.api.http;

/**
 * Gets what a request to the telecom open API came back with.
 */
public interface Callback {
	/**
	 * When reached through doPost, both methods run on its worker thread, not the main thread.
	 */
	void onSuccess(String response);

	void onFailure(Exception e);
}
