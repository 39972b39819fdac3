/*
 * Lists the subdirectories of the app's paint folder on external storage, showing each by its last
 * path segment. getData clears the list, has FileManager refill it from the fixed root path and
 * notifies the view. Count and items come straight from that list, so nothing shows until getData
 * has been called.
 */
package com.lorredor.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorredor.shouketong.R;
import com.lorredor.util.FileManager;

import java.io.File;
import java.util.ArrayList;

public class DirectoryAdpater extends BaseAdapter {
	private Context mContext;
	/**
	 * Filled in place by FileManager.getDirectoryList and cleared at the start of every getData.
	 */
	private ArrayList<File> datas;

	public DirectoryAdpater(Context context) {
		mContext = context;
		datas = new ArrayList<File>();
	}

	public void getData() {
		// Clearing first keeps repeated calls from piling up duplicate entries.
		datas.clear();
		String rootDir = FileManager.getSDCardPath()
				+ "/com.lorredor.shouketong/paint/";
		FileManager.getDirectoryList(rootDir, datas);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_directory, null);
			holder.fileNameTxt = (TextView) convertView
					.findViewById(R.id.filename_txt);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		File file = datas.get(position);
		String directoryName = file.getAbsolutePath();
		// Only the final segment is shown, e.g. ".../paint/math" displays "math"; with no '/'
		// lastIndexOf gives -1 and the whole path stays.
		int pos = directoryName.lastIndexOf('/');
		directoryName = directoryName.substring(pos + 1);
		holder.fileNameTxt.setText(directoryName);
		// The tag is set on both new and reused cells, so a later reuse can read the holder back.
		convertView.setTag(holder);
		return convertView;
	}

	private class ViewHolder {
		public TextView fileNameTxt;
	}
}
