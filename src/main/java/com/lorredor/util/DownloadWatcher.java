/*
 * Callers of HttpDownloader.downFile implement it; FileManager makes the calls that follow
 * onGetLength.
 */
package com.lorredor.util;

/**
 * Follows one download: its length first, then each block written, then the end or the failure.
 */
public interface DownloadWatcher {
	public void onGetLength(int length);

	public void onGetBytes(int byteLength);

	public void onFailed();

	public void onCompleted();
}
