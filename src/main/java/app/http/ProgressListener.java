/*
 * HttpClient reports the total length after connecting, then progress after reading.
 */
package app.http;

public interface ProgressListener
{
	public void onLengthKnown(long length);

	public void onProgress(long position, long[][] progress);
}
