/*
 * Lists teachers by IP and name and hands the one tapped to a listener. showTeachers swaps in the
 * list the adapter reads and opens the dialog. A tap looks up the teacher at that row, passes it
 * to OnTeacherClickListener if one is set, and closes the dialog.
 */
package com.lorredor.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorredor.net.Teacher;
import com.lorredor.shouketong.R;

import java.util.ArrayList;

public class TeacherListDialog extends Dialog implements AdapterView.OnItemClickListener{
	private Context mContext;
	private ArrayList<Teacher> teachers;
	
	private OnTeacherClickListener mListener;
	private TeacherAdapter mAdapter;
	
	public TeacherListDialog(Context context) {
		super(context, R.style.dialog);
		setContentView(R.layout.dialog_teacher_list);
		// Empty until showTeachers, so the adapter reports zero rows.
		teachers = new ArrayList<Teacher>();
		ListView teacherList = (ListView) findViewById(R.id.teacher_list);
		mAdapter = new TeacherAdapter();
		teacherList.setAdapter(mAdapter);
		teacherList.setOnItemClickListener(this);
		
		mContext = context;
	}
	
	public interface OnTeacherClickListener {
		void onTeacherClick(Teacher teacher);
	}
	
	public void setTeacherListener(OnTeacherClickListener teacherClickListener) {
		mListener = teacherClickListener;
	}
	
	
	/**
	 * A null list is ignored and the dialog stays hidden; otherwise the given list object itself
	 * becomes the adapter's data.
	 */
	public void showTeachers(ArrayList<Teacher> teachers) {
		if (teachers != null) {
			this.teachers = teachers;
			mAdapter.notifyDataSetChanged();
			show();
		}
	}
	
	private class TeacherAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return teachers.size();
		}

		@Override
		public Object getItem(int position) {
			return teachers.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows map one-to-one to list entries, so the row position doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_teacher, null);
				holder.teacherIp = (TextView) convertView.findViewById(R.id.ip_txt);
				holder.teacherName = (TextView) convertView.findViewById(R.id.name_txt);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			Teacher teacher = teachers.get(position);
			holder.teacherIp.setText(teacher.ip);
			holder.teacherName.setText(teacher.name);
			// Storing the holder on every call lets a recycled view return it through getTag.
			convertView.setTag(holder);
			return convertView;
		}
		
	}
	
	private class ViewHolder {
		public TextView teacherIp;
		public TextView teacherName;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		if (mListener != null) {
			// The row position indexes the list last passed to showTeachers.
			Teacher teacher = teachers.get(position);
			mListener.onTeacherClick(teacher);
		}
		
		// The dialog closes after every tap, with or without a listener.
		dismiss();
		
	}
}
