package com.lorredor.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorredor.shouketong.R;

/**
 * Shows download progress both as a bar and as percentage text.
 */
public class DownloadDialog extends Dialog {
	private ProgressBar downloadProgress;
	private TextView progressTxt;
	private Context mContext;

	public DownloadDialog(Context context) {
		super(context, R.style.dialog);
		this.mContext = context;
		setContentView(R.layout.dialog_download_progress);
		progressTxt = (TextView) findViewById(R.id.progress_txt);
		downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
	}

	/**
	 * The progress is treated as a percent: 42 moves the bar to 42 and appends "42%" to the label
	 * text.
	 */
	public void setProgress(int progress) {
		downloadProgress.setProgress(progress);
		progressTxt.setText(mContext.getString(R.string.download_progress) + progress
				+ "%");
	}
}
