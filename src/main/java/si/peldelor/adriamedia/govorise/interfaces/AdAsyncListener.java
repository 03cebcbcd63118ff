/*
 * Callback invoked when ad work finishes; it passes no data.
 */
package si.peldelor.adriamedia.govorise.interfaces;

public interface AdAsyncListener {
	public void onAdComplete();
}
