/*
 * Backs the file list with a list of names, drawing each row as a centred TextView and marking one
 * selected index in blue. selectedItem starts at -1, meaning nothing is chosen. The activity sets
 * it on each tap and reads the chosen name back through getSelectedFile.
 */
package com.lorredor.shouketong;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 文件列表的适配器
 * 
 */
public class FileListAdapter extends BaseAdapter {

	/**
	 * Held by reference, as passed to the constructor; the row count and row texts follow this
	 * list.
	 */
	private ArrayList<String> fileList;
	/** 上下文对象 */
	private Context context;
	/** 当前选择的文件索引 */
	private int selectedItem = -1;

	public FileListAdapter(ArrayList<String> fileList, Context context) {
		this.fileList = fileList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return fileList.size();
	}

	@Override
	public Object getItem(int index) {

		return fileList.get(index);
	}

	@Override
	public long getItemId(int index) {
		// A row's position doubles as its id, because rows have no other key.
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TextView contentView;

		// Android passes back a recycled row when it has one, so only a brand-new row gets its
		// text size, gravity and padding; a reused row already has them.
		if (convertView == null) {
			contentView = new TextView(context);
			contentView.setTextSize(20);
			contentView.setGravity(Gravity.CENTER);
			contentView.setPadding(15, 15, 15, 15);
		} else {

			contentView = (TextView) convertView;
		}

		// The background is set on both branches because a recycled row may still carry the blue
		// of a row selected earlier.
		if (position == selectedItem) {
			contentView.setBackgroundColor(Color.BLUE);
		} else {
			contentView.setBackgroundColor(Color.WHITE);
		}

		contentView.setText(fileList.get(position));

		return contentView;
	}

	/**
	 * 记录当前选择的Item的索引
	 * 
	 * @param position
	 *            当前选择的Item的索引
	 */
	public void setSelectedItem(int position) {
		selectedItem = position;
	}

	/**
	 * 获取选中文件
	 * 
	 * @return 选中文件
	 */
	public String getSelectedFile() {
		String result = null;

		// The bounds check covers the -1 default and any index past the end; for example,
		// selectedItem 3 with three names returns null.
		if (fileList != null && fileList.size() != 0 && selectedItem >= 0
				&& selectedItem < fileList.size()) {
			result = fileList.get(selectedItem);
		}

		return result;
	}
	
}
