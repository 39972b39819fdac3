/*
 * Downloads a URL to a file synchronously on the calling thread and reports through a
 * DownloadWatcher; only a 200 response is saved, and any other status or an IOException ends in
 * onFailed.
 */
package com.lorredor.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloader {
	private static final String TAG = "HttpDownloader";

	/**
	 * Fetches url with a GET and writes the body to savedPath. The watcher gets the length, then
	 * the bytes and the end from FileManager.write2SDFromInput; a failed connection or an HTTP
	 * error gives onFailed.
	 */
	public void downFile(String url, String savedPath, DownloadWatcher watcher) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtility.LOGE(TAG, "download fails, HTTP " + connection.getResponseCode());
				connection.disconnect();
				watcher.onFailed();
				return;
			}
			// getContentLength gives -1 when the server sends no length, and the watcher receives
			// that value as is.
			watcher.onGetLength(connection.getContentLength());
			FileManager.write2SDFromInput(savedPath, connection.getInputStream(), watcher);
			connection.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
			watcher.onFailed();
		}
	}
}
