/*
 * Shows one multiple-choice question as a grid of option images, lets the user toggle any number
 * of options, and reports the result as a bitmask. showQuestion installs the Question whose
 * choiceNum sizes the grid and clears the selection. Grid taps add or remove the position string
 * in choices, and the adapter draws each cell as selected or normal from that list. Confirm sets
 * bit n for each selected position n and passes the Question to the listener; cancel passes it
 * with answer 0.
 */
package com.lorredor.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorredor.net.OnQuestionResultLisener;
import com.lorredor.net.Question;
import com.lorredor.shouketong.R;
import com.lorredor.util.Constant;

import java.util.ArrayList;

public class MultiChoiceDialog extends Dialog {
	private TextView questionNoTxt;
	private QuestionAdapter mAdapter;
	private Question mQuestion;
	private OnQuestionResultLisener mListener;
	private Context mContext;
	/**
	 * Selected positions stored as decimal strings, so remove(choice) removes by value rather than
	 * by int index.
	 */
	private ArrayList<String> choices = new ArrayList<String>();
	public MultiChoiceDialog(Context context) {
		super(context, R.style.dialog);
		this.setContentView(R.layout.dialog_multi_choice);
		// Placeholder until showQuestion supplies a real question; the adapter reads its choiceNum
		// as soon as the grid lays out.
		mQuestion = new Question();
		mContext = context;
		Button confirmBtn = (Button) findViewById(R.id.confirm_btn);
		questionNoTxt = (TextView) findViewById(R.id.question_no_txt);
		GridView choiceList = (GridView) findViewById(R.id.choice_list);
		
		mAdapter = new QuestionAdapter();
		choiceList.setAdapter(mAdapter);
		// mOnItemClickListener is a field initializer, so it is already assigned when the
		// constructor body runs.
		choiceList.setOnItemClickListener(mOnItemClickListener);
		
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// Example: choices "0" and "2" give 1 | 4 = 5; with no selection the answer
					// stays 0, the same value cancel sends.
					byte answer=0,tmpAnswer;
					// 遍历所有选项是否被选中0-完全错
					for(String choice:choices){
						tmpAnswer=1;
						int position=Integer.parseInt(choice);
						tmpAnswer<<=position;// 1，2，4，8，16，32，64，128
						answer|=tmpAnswer;
					}
					mQuestion.answer=answer;
					
					mListener.onSubmit(mQuestion);
				}
				// The dialog closes whether or not a listener is set.
				dismiss();
			}
		});
		
		Button cancelBtn = (Button) findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					if (mListener != null) {
						mQuestion.answer=0;
						mListener.onSubmit(mQuestion);
					}
				}
				dismiss();
			}
		});
	}
	
	/**
	 * The question is replaced before notifying so getCount uses the new choiceNum, and choices is
	 * emptied so selections from the last question do not carry over.
	 */
	public void showQuestion(Question question) {
		mQuestion = question;
		mAdapter.notifyDataSetChanged();
		
		questionNoTxt.setText("第" + question.questionNo +"题（多选题）");
		choices.clear();
		show();
	}
	
	public void setQuestionListener(OnQuestionResultLisener listener) {
		mListener = listener;
	}
	
	private class QuestionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mQuestion.choiceNum;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_choice, null);
				holder.choiceImg = (ImageView) convertView.findViewById(R.id.choice_img);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			// Cell state comes from choices, so position 3 is drawn with SELECT_RES[3] only while
			// "3" is in the list.
			String choice=Integer.toString(position);
			if (choices.contains(choice)) {
				holder.choiceImg.setBackgroundResource(Constant.SELECT_RES[position]);
			} else {
				holder.choiceImg.setBackgroundResource(Constant.NORMAL_RES[position]);
			}
			// Storing the holder on every call lets a recycled view return it through getTag.
			convertView.setTag(holder);
			return convertView;
		}
		
	}
	
	private class ViewHolder {
		public ImageView choiceImg;
	}
	
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String choice=Integer.toString(position);
			// A second tap on a selected cell removes it; the redraw shows the change at once.
			if(choices.contains(choice)){
				choices.remove(choice);
			}else{
				choices.add(choice);
			}
			mAdapter.notifyDataSetChanged();
		}
		
	};
}
