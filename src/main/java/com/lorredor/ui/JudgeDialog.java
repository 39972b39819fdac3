/*
 * Asks a yes/no question and passes the answer back through OnQuestionResultLisener. showQuestion
 * stores the Question, labels it with its number, shows the dialog and resets the choice to yes.
 * The radio listener tracks the choice in isYes. Confirm writes 1 or 2 into the question's answer
 * and cancel writes 0; each reports the question to the listener if one is set and then dismisses.
 * showQuestion must run before either button is used, since both write into the stored question.
 */
package com.lorredor.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorredor.net.OnQuestionResultLisener;
import com.lorredor.net.Question;
import com.lorredor.shouketong.R;

public class JudgeDialog extends Dialog {
	private RadioGroup choiceGroup;
	private RadioButton yesRadio;
	/**
	 * Optional; without it, both buttons only dismiss and the question's answer is left unchanged.
	 */
	private OnQuestionResultLisener mListener;
	private TextView questionNoTxt;
	/**
	 * Keeps isYes in step with the checked radio; any other id leaves it as it was.
	 */
	private RadioGroup.OnCheckedChangeListener checkListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.yes_radio:
				isYes = true;
				break;
			case R.id.no_radio:
				isYes = false;
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Starts as yes, matching the radio reset in showQuestion.
	 */
	private boolean isYes = true;
	private Question mQuestion;

	public JudgeDialog(Context context) {
		super(context, R.style.dialog);
		setContentView(R.layout.dialog_judge);
		Button confirmBtn = (Button) findViewById(R.id.confirm_btn);
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 1 表示“是”，2 表示“否”
				if (mListener != null) {
					if (isYes) {
						mQuestion.answer = 1;
					} else {
						mQuestion.answer = 2;
					}
					mListener.onSubmit(mQuestion);
				}
				dismiss();
			}
		});
		Button cancelBtn = (Button) findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 0 表示未作答
				if (mListener != null) {
					mQuestion.answer = 0;
					mListener.onSubmit(mQuestion);
				}
				dismiss();
			}
		});
		choiceGroup = (RadioGroup) findViewById(R.id.choice_group);
		choiceGroup.setOnCheckedChangeListener(checkListener);
		yesRadio = (RadioButton) findViewById(R.id.yes_radio);
		questionNoTxt = (TextView) findViewById(R.id.question_no_txt);
	}

	public void showQuestion(Question question) {
		mQuestion = question;
		questionNoTxt.setText("第" + question.questionNo + "题（判断题）");
		show();
		// Checking yes after showing resets the choice for each new question; if yes was already
		// checked, isYes already holds true.
		yesRadio.setChecked(true);
	}

	public void setQuestionListener(OnQuestionResultLisener listener) {
		mListener = listener;
	}
}
