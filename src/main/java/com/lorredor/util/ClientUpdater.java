/*
 * Checks a remote version file and downloads client updates over HTTP, reporting to a Callback on
 * the UI thread. checkVersion fetches the version XML into a fixed file on external storage on a
 * background thread. parseFile then reads that file, and the result is compared with
 * CLIENT_VERSION. downLoadVersion fetches the update itself, with progress and completion going
 * through the shared mWatcher, which posts each event with runOnUiThread. setCallback must come
 * before either download, and the context must be an Activity because every report casts it.
 */
package com.lorredor.util;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ClientUpdater {
	private static final String TAG = "ClientUpdater";

	/**
	 * The comparison is a plain string match, so any different remote name, even an older one such
	 * as 1.1.1, means an update is needed.
	 */
	private static final String CLIENT_VERSION = "1.1.2";

	private static final String KEY_VERSION_NAME = "versionName";
	private static final String KEY_DOWNLOAD_URL = "downloadUrl";

	private Context mContext;
	private Callback mCallback;
	private String checkVersionUrl;
	/**
	 * downLoadVersion sets this before its thread starts, and mWatcher.onCompleted reads it back
	 * to tell the callback where the file went.
	 */
	private String savedPath;

	public class Version {
		public String versionName;
		public String downloadUrl;
	}

	public interface Callback {
		public void onDownloadCompleted(String savedPath);

		public void onDownloading(int percentCompleted);

		public void onGetVersion(String currentVersion,
				ClientUpdater.Version version, boolean needUpdate);

		public void onFailed(String msg);
	}

	private HttpDownloader mDownloader;

	public ClientUpdater(Context context, String checkUrl) {
		this.mContext = context;
		this.checkVersionUrl = checkUrl;
		mDownloader = new HttpDownloader();
	}

	public void setCallback(Callback cb) {
		mCallback = cb;
	}

	public void checkVersion() {
		if (mCallback == null) {
			LogUtility
					.LOGE(TAG,
							"Checking version fails!mCallback is null,you should call setCallback(Callback) before you call this method.");
			return;
		}
		final String filename = FileManager.getSDCardPath()
				+ "/com.lorredor.shouketong/update/version.xml";
		// The download blocks, so it runs on its own thread; the callback is reached later through
		// runOnUiThread.
		new Thread() {
			@Override
			public void run() {
				mDownloader.downFile(checkVersionUrl, filename,
						new DownloadWatcher() {
							@Override
							public void onGetLength(int length) {
							}

							@Override
							public void onFailed() {
								mWatcher.onFailed();
							}

							@Override
							public void onGetBytes(int byteLength) {
							}

							@Override
							public void onCompleted() {
								// Parsing happens on the download thread. A null result, from a
								// missing or unreadable file, is reported as a failure through
								// onFailed below.
								Version mVersion = parseFile(filename);
								if (mVersion != null) {
									/*
									 * 如果获取的版本与客户端当前的版本不相等更新版本
									 */
									boolean isUptoDate = false;
									// A Version whose versionName stayed null never equals the
									// constant, so it is reported as needing an update.
									if (CLIENT_VERSION
											.equals(mVersion.versionName)) {
										isUptoDate = true;
									}
									final boolean needUpdate = !isUptoDate;
									((Activity) mContext).runOnUiThread(new Runnable() {
										@Override
										public void run() {
											mCallback.onGetVersion(CLIENT_VERSION,
													mVersion, needUpdate);
										}
									});
								} else {
									// Calls this watcher's own onFailed, which forwards to
									// mWatcher and so reaches the callback as "download fail".
									onFailed();
								}
							}
						});
			}
		}.start();
	}

	/**
	 * 解析XML
	 * 
	 * @param filename
	 */
	public Version parseFile(String filename) {
		// Only direct children of the root element are read: a version element's name attribute
		// and a download element's url attribute. A missing attribute leaves that field null, and
		// a later duplicate element overwrites an earlier one. Returns null when the file is
		// missing, the root has no children or parsing fails.
		LogUtility.LOGI(TAG, "parseFile in");
		Version mVersion = new Version();

		try {
			DocumentBuilderFactory domfac = DocumentBuilderFactory
					.newInstance();
			// 禁止DOCTYPE,防止外部实体注入
			try {
				domfac.setFeature(
						"http://apache.org/xml/features/disallow-doctype-decl",
						true);
			} catch (ParserConfigurationException e) {
				// Reached when the parser does not support that feature; entity references are
				// then left unexpanded instead.
				domfac.setExpandEntityReferences(false);
			}
			DocumentBuilder dombuilder = domfac.newDocumentBuilder();
			File mFile = FileManager.getFile(filename);
			if (mFile == null) {
				return null;
			}
			Document doc = dombuilder.parse(mFile);
			Element root = doc.getDocumentElement();
			NodeList items = root.getChildNodes();
			if (items == null || items.getLength() == 0)
				return null;

			for (int i = 0; i < items.getLength(); i++) {
				Node item = items.item(i);
				String node_Name = item.getNodeName();
				if (item.getNodeType() == Node.ELEMENT_NODE) {
					NamedNodeMap map = item.getAttributes();
					/*
					 * 获取当前版本的值和下载的链接
					 */
					if (node_Name.equals("version")) {
						Node node = map.getNamedItem("name");
						if (node == null)
							continue;
						mVersion.versionName = node.getNodeValue();
					}
					if (node_Name.equals("download")) {
						Node node = map.getNamedItem("url");
						if (node == null)
							continue;
						mVersion.downloadUrl = node.getNodeValue();
					}
				}
			}
		} catch (SAXException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return null;
		}
		LogUtility.LOGI(TAG, "parseFile out");
		return mVersion;
	}

	/**
	 * Exceptions thrown on the download thread are only printed; failures the downloader reports
	 * reach the callback through mWatcher.
	 */
	public void downLoadVersion(final String url, final String savedPath) {
		if (mCallback == null) {
			LogUtility
					.LOGI(TAG,
							"Checking version fails!mCallback is null,you should call setCallback(Callback) before you call this method.");
			return;
		}
		final HttpDownloader downloader = new HttpDownloader();
		this.savedPath = savedPath;
		new Thread() {
			@Override
			public void run() {
				try {
					downloader.downFile(url, savedPath, mWatcher);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Shared by both downloads, but checkVersion's watcher forwards only onFailed to it, so
	 * progress and completion come only from downLoadVersion.
	 */
	private DownloadWatcher mWatcher = new DownloadWatcher() {
		private int mlength;
		private int currentLength = 0;

		@Override
		public void onGetLength(int length) {
			mlength = length;
			// Resetting the count makes each new download start its percentage from zero.
			currentLength = 0;
		}

		@Override
		public void onGetBytes(int byteLength) {
			currentLength += byteLength;
			Activity activity = (Activity) mContext;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// Multiplying by 100L keeps the product in long arithmetic: 512000 of
						// 2048000 bytes gives 25. A length of 0 throws ArithmeticException, which
						// the catch swallows, so no progress is sent.
						int temp = (int) (currentLength * 100L / mlength);
						if (mCallback != null) {
							mCallback.onDownloading(temp);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		@Override
		public void onFailed() {
			Activity activity = (Activity) mContext;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (mCallback != null) {
							mCallback.onFailed("download fail");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		@Override
		public void onCompleted() {
			Activity activity = (Activity) mContext;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (mCallback != null) {
							mCallback.onDownloadCompleted(savedPath);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	};
}
