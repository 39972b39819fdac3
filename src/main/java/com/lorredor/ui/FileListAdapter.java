/*
 * Lists the ".xml" files in one subdirectory of the app's paint folder, keeping only those whose
 * names start with today's date, and lets the user delete a file after confirmation.
 * setFileDirectory chooses the subfolder, and getData rebuilds the list and notifies the view.
 * Each row shows the file name up to its first dot, next to a delete icon. Confirming a deletion
 * removes the file through FileManager and calls getData again, so the list refreshes itself.
 */
package com.lorredor.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorredor.shouketong.R;
import com.lorredor.util.FileManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * SaveDialog的文件列表Adapter
 *
 */
public class FileListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<File> datas;
	/**
	 * Subfolder under the paint root that getData reads; set it through setFileDirectory before
	 * calling getData.
	 */
	private String fileDirectory = "";

	public FileListAdapter(Context context) {
		this.mContext = context;
		datas = new ArrayList<File>();
	}

	public void setFileDirectory(String fileDirectory) {
		this.fileDirectory = fileDirectory;
	}

	public void getData() {
		datas.clear();
		String rootDir = FileManager.getSDCardPath()
				+ "/com.lorredor.shouketong/paint/" + fileDirectory + "/";
		ArrayList<File> data = new ArrayList<File>();
		// Files are first gathered into a temporary list so that only today's files reach datas.
		FileManager.getFileList(rootDir, data, ".xml");
		Date date = new Date();
		// The pattern yields two-digit year, month and day, six characters in all, formatted from
		// the device's current date in the default time zone at each call.
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
		String key = sdf.format(date);

		// 只保留今天创建的文件
		for (File file : data) {
			String name = file.getName();
			// A file is kept only if its name begins with those exact six characters; files from
			// any other day are dropped.
			if (name.startsWith(key)) {
				datas.add(file);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// 获取item个数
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
			convertView = inflater.inflate(R.layout.file_item, null);
			holder.deleteImg = (ImageView) convertView
					.findViewById(R.id.delete_img);
			holder.fileNameTxt = (TextView) convertView
					.findViewById(R.id.filename_txt);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		File file = datas.get(position);
		// Captured as final so the delete handler acts on this row's path as it was when getView
		// ran.
		final String fileName = file.getAbsolutePath();
		holder.fileNameTxt.setText(getName(file.getName()));
		// A fresh listener is attached on every getView, which replaces the one left over from the
		// cell's previous position.
		holder.deleteImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage("您确定要删除" + fileName + "吗？");
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								FileManager.removeFile(fileName);
								// Reloading after removal notifies the view, so the deleted row
								// disappears without any other call.
								getData();
							}
						});
				builder.show();
			}
		});
		convertView.setTag(holder);
		return convertView;
	}

	private String getName(String fileName) {
		// The name is cut at the first dot, so "a.b.xml" shows as "a", and a name with no dot gets
		// a blank label.
		int pos = fileName.indexOf('.');
		if (pos < 0)
			return "";
		return fileName.substring(0, pos);
	}

	private class ViewHolder {
		public TextView fileNameTxt;
		public ImageView deleteImg;
	}
}
