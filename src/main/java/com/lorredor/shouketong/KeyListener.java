/*
 * Passes key events into the canvas only while it is in text mode, turning delete into deleteChar
 * and typed characters or strings into inputText calls.
 */
package com.lorredor.shouketong;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.lorredor.ui.Style;
import com.lorredor.view.CanvasView;

public class KeyListener implements View.OnKeyListener {

	private CanvasView canvasView;
	private Context context;

	public KeyListener(CanvasView canvasView, Context context){
		this.canvasView = canvasView;
		this.context = context;
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// 仅在文字输入模式下处理按键
		if (canvasView.getMode() == Style.MODE_TEXT) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_DEL
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				canvasView.deleteChar();
			} else if (event.getAction() == KeyEvent.ACTION_MULTIPLE
					&& event.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN) {

				// An ACTION_MULTIPLE event with KEYCODE_UNKNOWN carries a whole string, which is
				// read through getCharacters.
				canvasView.inputText(event.getCharacters());

			} else if (event.getUnicodeChar() != 0
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				int code = event.getUnicodeChar();
				// Unicode 10 is a line feed, and it is passed on as the text "&10" rather than as
				// a char.
				if (code == 10) {
					canvasView.inputText("&10");
				} else {
					char ch = (char) code;
					canvasView.inputText(ch);
				}
			}
		}

		// Returning false leaves the event unconsumed, so normal key handling still runs.
		return false;
	}

}
