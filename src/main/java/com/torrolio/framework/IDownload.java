/*
 * Callbacks on one download's state, keyed by file name; every one but onPending also carries the
 * bytes received so far and the total expected.
 */
package com.torrolio.framework;

/**
 * Receives the state of a Download.
 */
public interface IDownload
{
	void onCompleted(String filename, long bytes_current, long bytes_total);
	void onFailed(String filename, long bytes_current, long bytes_total, String reason, String text);
	void onPaused(String filename, long bytes_current, long bytes_total, String reason);
	void onProgress(String filename, long bytes_current, long bytes_total);
	void onPending(String filename);
}
