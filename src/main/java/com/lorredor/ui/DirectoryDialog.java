/*
 * Dialog that lists directories from DirectoryAdpater and reports the name of the one tapped.
 * showDirectory reloads the adapter before showing the dialog. A row tap cuts the path down to its
 * last segment, hands it to the listener if one is set, and dismisses the dialog. The cancel
 * button only dismisses.
 */
package com.lorredor.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.lorredor.shouketong.R;

import java.io.File;

public class DirectoryDialog extends Dialog {
	private DirectoryAdpater mAdapter;
	/**
	 * Optional; when it is null a tap still closes the dialog but reports nothing.
	 */
	private OnDirectoryChoosedListener mListener;

	public DirectoryDialog(Context context) {
		super(context, R.style.dialog);
		setContentView(R.layout.dialog_directory);
		Button cancelBtn = (Button) findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mAdapter = new DirectoryAdpater(context);
		ListView directoriesList = (ListView) findViewById(R.id.directory_list);
		directoriesList.setAdapter(mAdapter);
		directoriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				File file = (File) mAdapter.getItem(position);
				String directoryName = file.getAbsolutePath();
				// Uses the same last-segment rule as the adapter's display, so the reported name
				// matches the row text.
				int pos = directoryName.lastIndexOf('/');
				directoryName = directoryName.substring(pos + 1);
				if (mListener != null) {
					mListener.onDirectoryChoosed(directoryName);
				}
				dismiss();
			}
		});
	}

	public void showDirectory() {
		// Reloading on every show picks up directories created since the dialog was last opened.
		mAdapter.getData();
		show();
	}

	public void setOnDirectoryChoosedListener(OnDirectoryChoosedListener listener) {
		this.mListener = listener;
	}

	public interface OnDirectoryChoosedListener {
		void onDirectoryChoosed(String directoryName);
	}
}
