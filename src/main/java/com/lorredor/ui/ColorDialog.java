/*
 * Lets the user pick a drawing colour for a CanvasView from a grid, and applies it only on
 * confirm. showSelf copies the canvas's colour into currentColor and the preview swatch. Each grid
 * tap overwrites that pending value and repaints the swatch. Confirm writes the value back to the
 * canvas, while cancel only dismisses, so the canvas keeps its old colour. Views are looked up
 * once, after setContentView, which is why initView runs at the end of the constructor.
 */
package com.lorredor.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.lorredor.shouketong.R;
import com.lorredor.view.CanvasView;

/**
 * 设置颜色的Dialog
 */
public class ColorDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener{
	private Context context;
	private ImageView currentColorImg;
	private CanvasView canvasView;
	private ColorGridAdapter adapter;
	/**
	 * Pending colour, seeded by showSelf and changed by grid taps; it reaches the canvas only on
	 * confirm.
	 */
	private int currentColor;
	/**
	 * 构造函数
	 * @param context
	 * @param canvasView
	 */
	public ColorDialog(Context context, CanvasView canvasView) {
		super(context);
		this.context=context;
		this.canvasView=canvasView;
		setContentView(R.layout.set_color_dialog);
		this.setTitle(R.string.set_color);
		initView();
	}

	/**
	 * 初始化View
	 * 绑定监听器和Adapter
	 */
	private void initView(){
		// Both buttons share this listener, and onClick picks the action by view id.
		Button confirmBtn=(Button) findViewById(R.id.color_confirm_btn);
		Button cancelBtn=(Button) findViewById(R.id.color_cancel_btn);
		currentColorImg=(ImageView) findViewById(R.id.current_color_img);
		GridView colorGrid=(GridView) findViewById(R.id.color_grid);
		confirmBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		colorGrid.setOnItemClickListener(this);
		adapter=new ColorGridAdapter(context);
		colorGrid.setAdapter(adapter);
	}
	
	/**
	 * 显示设置颜色的Dialog
	 */
	public void showSelf(){
		// Re-reading the canvas on each show discards any pick left over from an earlier cancelled
		// session.
		currentColor=canvasView.getCurrentColor();
		currentColorImg.setBackgroundColor(canvasView.getCurrentColor());;
		show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// colorGrid的item点击事件的响应函数
		currentColor=(Integer) adapter.getItem(position);
		currentColorImg.setBackgroundColor(currentColor);
	}

	@Override
	public void onClick(View v) {
		// 点击confirm和cancel 按钮的响应函数
		switch (v.getId()) {
		case R.id.color_cancel_btn:
			dismiss();
			break;
		case R.id.color_confirm_btn:
			// Confirm commits the pending colour; the cancel branch skips this, so earlier grid
			// taps are dropped.
			canvasView.setCurrentColor(currentColor);
			dismiss();
			break;
		default:
			break;
		}
	}
}
