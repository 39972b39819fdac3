/*
 * Shows the current user name and lets it be edited and submitted. The name starts as a read-only
 * TextView. Tapping it hides that view, reveals the EditText with the cursor at the end, and opens
 * the soft keyboard. Submit trims the input and rejects a blank name with a toast; otherwise it
 * updates the shown name, reports it to the listener if one is set, and dismisses. The overridden
 * dismiss restores the read-only view on every close, so the next show starts in display mode.
 */
package com.lorredor.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorredor.shouketong.R;

public class LoginDialog extends Dialog {
	private TextView nameShower;
	private EditText nameEdt;
	/**
	 * Given focus in showSelf after the edit field's focus is cleared, so the edit field does not
	 * hold focus when the dialog opens.
	 */
	private ListView focusList;
	private Button submitBtn;
	private Context mContext;
	private OnSubmitListener mListener;

	public LoginDialog(Context context) {
		super(context, R.style.dialog);
		mContext = context;
		setContentView(R.layout.dialog_login);
		submitBtn = (Button) findViewById(R.id.confirm_btn);
		focusList = (ListView) findViewById(R.id.focus_list);
		Button cancelBtn = (Button) findViewById(R.id.cancel_btn);
		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String userName = nameEdt.getText().toString();
				// Blank means empty after trimming, so "   " is rejected, while "  ab " is shown
				// and submitted as "ab".
				if (userName == null || userName.trim().equals("")) {
					Toast.makeText(mContext, "用户名不能为空", Toast.LENGTH_SHORT)
							.show();
				} else {
					nameShower.setText(userName.trim());
					if(mListener != null){
						mListener.onSubmit(userName.trim());
					}
					dismiss();
				}
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		nameEdt = (EditText) findViewById(R.id.name_txt);
		nameShower = (TextView) findViewById(R.id.name_shower);
		nameShower.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 切换到编辑状态并弹出软键盘
				nameEdt.setVisibility(View.VISIBLE);
				String userName = nameEdt.getText().toString();
				if (userName != null) {
					// Puts the cursor after the existing text, so typing continues from the end of
					// the name.
					nameEdt.setSelection(userName.length());
				}
				nameEdt.requestFocus();
				InputMethodManager manager = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Toggles the soft keyboard, which opens it when it is hidden.
				manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				nameShower.setVisibility(View.GONE);
			}
		});
	}

	public void showSelf() {
		nameEdt.clearFocus();
		focusList.requestFocus();
		show();
	}

	@Override
	public void dismiss() {
		// Runs for submit, cancel and any other way the dialog closes, returning to display mode;
		// the text typed into the edit field is kept.
		nameShower.setVisibility(View.VISIBLE);
		nameEdt.setVisibility(View.GONE);
		super.dismiss();
	}

	public void setUserName(String userName) {
		// Both views are set, so editing starts from the name that is shown.
		nameEdt.setText(userName);
		nameShower.setText(userName);
	}

	public void setOnSubmitListener(OnSubmitListener listener) {
		mListener = listener;
	}

	public interface OnSubmitListener {
		void onSubmit(String userName);
	}
}
