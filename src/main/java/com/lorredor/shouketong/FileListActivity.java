/*
 * Lists the names found in the paint folder on external storage, lets the user tap one to
 * highlight it, and on confirm stores the chosen name in the shared PublicConfig.fileToOpen field
 * and closes. The adapter holds the selection, and the confirm button only reads it back.
 */
package com.lorredor.shouketong;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.lorredor.util.FileManager;
import com.lorredor.util.PublicConfig;

import java.util.ArrayList;

/**
 * 文件列表的 Activity
 * 
 */
public class FileListActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private FileListAdapter fileAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_list_activity);
		initView();
	}

	private void initView() {
		Button confirmBtn = (Button) findViewById(R.id.file_confirm_btn);
		ListView fileList = (ListView) findViewById(R.id.file_list);

		confirmBtn.setOnClickListener(this);
		fileList.setOnItemClickListener(this);

		// The adapter is kept in a field because the tap and confirm handlers both work through it
		// after setup.
		fileAdapter = getFileAdapter();
		fileList.setAdapter(fileAdapter);
	}

	private FileListAdapter getFileAdapter() {
		ArrayList<String> fileList = new ArrayList<>();

		// The folder is the SD card root plus the package name and a paint subfolder, and
		// FileManager is given the empty list to add names into.
		String xmlPath = FileManager.getSDCardPath()
				+ "/com.lorredor.shouketong/paint/";
		FileManager.getFileList(xmlPath, fileList);

		return new FileListAdapter(fileList, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.file_list:
			// Setting the index alone does not redraw anything; notifyDataSetChanged makes the
			// list rebuild its rows, so the blue highlight moves to the tapped row.
			fileAdapter.setSelectedItem(position);
			fileAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.file_confirm_btn:
			// If no row was tapped, getSelectedFile returns null and null is stored. The activity
			// closes either way.
			PublicConfig.fileToOpen = fileAdapter.getSelectedFile();
			finish();
			break;
		default:
			break;
		}
	}

}
