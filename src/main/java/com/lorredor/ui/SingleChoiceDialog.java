/*
 * Shows one single-choice question as a grid of option images, keeps exactly one option checked,
 * and reports it as a one-bit mask. showQuestion installs the Question whose choiceNum sizes the
 * grid and resets the choice to the first option. Grid taps move checkedItem and redraw. Confirm
 * sends 1 shifted by the checked position to the listener, cancel sends answer 0, and both close
 * the dialog.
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

public class SingleChoiceDialog extends Dialog {
	private TextView questionNoTxt;
	private QuestionAdapter mAdapter;
	
	/**
	 * Index of the checked option; it starts at 0, so the first option is selected before any tap.
	 */
	private int checkedItem = 0;
	/**
	 * Placeholder until showQuestion; it gives the adapter a choiceNum to read before a real
	 * question arrives.
	 */
	private Question mQuestion = new Question();
	private OnQuestionResultLisener mListener;
	private Context mContext; 
	
	public SingleChoiceDialog(Context context) {
		super(context, R.style.dialog);
		
		mContext = context;
		this.setContentView(R.layout.dialog_single_choice);
		Button confirmBtn = (Button) findViewById(R.id.confirm_btn);
		GridView choiceList = (GridView) findViewById(R.id.choice_list);
		questionNoTxt = (TextView) findViewById(R.id.question_no_txt);
		
		mAdapter = new QuestionAdapter();
		choiceList.setAdapter(mAdapter);
		// mOnItemClickListener is a field initializer, so it is already assigned here.
		choiceList.setOnItemClickListener(mOnItemClickListener);
		
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// Example: checkedItem 2 gives 1 << 2 = 4; the first option gives 1, so
					// confirm never sends 0, the value cancel uses.
					byte answer=1;
					answer<<=checkedItem;// 1，2，4，8，16，32，64，128
					mQuestion.answer=answer;
					
					mListener.onSubmit(mQuestion);
				}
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
	
	public void showQuestion(Question question) {
		// Set before notifying so getCount sees the new choiceNum; checkedItem is reset below so
		// each new question starts on the first option.
		mQuestion = question;
		mAdapter.notifyDataSetChanged();
		
		questionNoTxt.setText("第" + question.questionNo +"题（单选题）" );
		checkedItem = 0;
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
			// Only the cell equal to checkedItem uses SELECT_RES; every other cell uses NORMAL_RES
			// at its own index.
			if (checkedItem==position) {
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
			// A tap replaces the previous choice rather than toggling it, so one option always
			// stays checked.
			checkedItem = position;
			mAdapter.notifyDataSetChanged();
		}
		
	};
}
