/*
 * Lets the user pick the canvas line width with a seek bar, and applies it only on confirm.
 * showSelf reads the width from the CanvasView, moves the bar to width minus one and shows the
 * number. Dragging sets the pending width to progress plus one. Confirm writes that width back,
 * while cancel only dismisses. The one-step offset maps bar position 0 to width 1.
 */
package com.lorredor.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorredor.shouketong.R;
import com.lorredor.view.CanvasView;

/**
 * LineLength的Dialog
 *
 */
public class LineLenDialog extends Dialog implements View.OnClickListener, SeekBar.OnSeekBarChangeListener{
	private CanvasView canvasView;
	private TextView lineLenTxt;
	private SeekBar lineLenSeekBar;
	/**
	 * Pending width; after any bar change it equals progress + 1.
	 */
	private int currentLength;
	/** 
	 * 构造函数
	 * @param context
	 * @param canvasView 画布
	 */
	public LineLenDialog(Context context, CanvasView canvasView) {
		super(context);
		this.canvasView=canvasView;
		setContentView(R.layout.line_length_dialog);
		this.setTitle(R.string.set_line_length);
		initView();
	}
	
	/**
	 * 初始化View
	 * 绑定Button监听器和seekbar监听器
	 */
	private void initView(){
		Button cancelBtn=(Button) findViewById(R.id.line_length_cancel_btn);
		Button confirmBtn=(Button) findViewById(R.id.line_length_confirm_btn);
		lineLenTxt=(TextView) findViewById(R.id.line_length_txt);
		lineLenSeekBar=(SeekBar) findViewById(R.id.line_length_seek_bar);
		cancelBtn.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
		lineLenSeekBar.setOnSeekBarChangeListener(this);
	}
	
	/**
	 * 显示LineLength的Dialog
	 */
	public void showSelf(){
		currentLength=canvasView.getLineWidth();
		// A width of 5 puts the bar at 4; if the position changes, onProgressChanged recomputes
		// the same width of 5.
		lineLenSeekBar.setProgress(currentLength-1);
		lineLenTxt.setText(Integer.toString(currentLength));
		show();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// seekBar位置改变的监听器
		currentLength=progress+1;
		lineLenTxt.setText(Integer.toString(currentLength));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// seekBar开始拖动的监听器		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// seekBar停止拖动的监听器		
	}

	@Override
	public void onClick(View v) {
		// 点击cancel和confirm 按钮的响应函数
		switch (v.getId()) {
		case R.id.line_length_cancel_btn:
			dismiss();
			break;
		case R.id.line_length_confirm_btn:
			// Only confirm commits the width; cancel leaves the canvas unchanged.
			canvasView.setLineWidth(currentLength);
			dismiss();
			break;
		default:
			break;
		}
	}
}
