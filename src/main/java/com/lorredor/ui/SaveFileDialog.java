/*
 * Asks for a file name and saves the attached canvas under it as an XML file, reporting the
 * outcome with a toast. The constructor shows the target folder and wires both buttons to onClick.
 * setCanvas must be called before confirm is tapped with a non-empty name, since saveFile calls
 * the canvas directly.
 */
package com.lorredor.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorredor.shouketong.R;
import com.lorredor.util.FileManager;
import com.lorredor.util.PublicConfig;
import com.lorredor.view.CanvasView;

public class SaveFileDialog extends Dialog implements View.OnClickListener{
	private Context context;
	private CanvasView canvasView;
	private EditText fileNameEdt;

	public SaveFileDialog(Context context) {
		super(context);
		this.context = context;
		this.setContentView(R.layout.save_file_dialog);
		setTitle(context.getString(R.string.save_file));
		initView();
	}

	public void setCanvas(CanvasView canvasView) {
		this.canvasView = canvasView;
	}
	
	private void initView() {
		TextView xmlPath = (TextView) findViewById(R.id.save_file_path_txt);
		// The path is only displayed; saveFile passes just the name to the canvas.
		xmlPath.setText(FileManager.getSDCardPath() + "/com.lorredor.shouketong/paint/");
		
		fileNameEdt = (EditText) findViewById(R.id.save_file_name_edt);
		
		Button cancelBtn = (Button) findViewById(R.id.file_dialog_cancel_btn);
		Button confirmBtn = (Button) findViewById(R.id.file_dialog_confirm_btn);
		cancelBtn.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.file_dialog_cancel_btn:
			dismiss();
			break;
		case R.id.file_dialog_confirm_btn:
			String fileName = fileNameEdt.getText().toString();
			// An empty name shows a warning and nothing is saved; the dialog still closes below.
			if (fileName.equals("")) {
				Toast.makeText(context, context.getString(R.string.file_name_not_null), Toast.LENGTH_SHORT).show();
			} else {
				saveFile(fileName);
			}
			dismiss();
			break;
		}
	}
	
	/** save the current paint to the file
	 */
	private void saveFile(String fileName) {
		// The extension is appended here, so typing "lesson" saves "lesson.xml".
		int result = canvasView.saveIntoFile(fileName + ".xml");
		if (result == FileManager.FILE_OPERATION_SUCCESS) {
			// save succ
			PublicConfig.fileToSave = fileName;
			Toast.makeText(context, context.getString(R.string.save_file_success), Toast.LENGTH_SHORT).show();
		} else if (result == FileManager.ERR_FILE_STACK_EMPTY) {
			// no paint unit
			Toast.makeText(context, context.getString(R.string.no_paint_unit), Toast.LENGTH_SHORT).show();
		} else {
			// Any other result code is reported as a failure.
			Toast.makeText(context, context.getString(R.string.save_file_fail), Toast.LENGTH_SHORT).show();
		}

	}

}
