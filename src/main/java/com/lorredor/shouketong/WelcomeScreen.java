/*
 * Shows a splash layout, sets the shared PublicConfig tablet flag and clears its temp-reading flag
 * and pending open/save files, then one second later opens MainActivity and closes itself. The
 * tablet flag comes from the screen diagonal in inches, worked out from the display metrics.
 */
package com.lorredor.shouketong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.lorredor.util.PublicConfig;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomeScreen extends Activity{
	private final int MIN_PAD_INCH=7;	//按平板界面显示的最小屏幕尺寸（英寸）
	private Timer timer;
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_screen);
		PublicConfig.isPad = isPad();
		PublicConfig.shouldReadingTmp = false;
		PublicConfig.fileToOpen = null;
		PublicConfig.fileToSave = null;
		timer = new Timer();
		
		TimerTask task = new TimerTask() {  
            @Override 
            public void run() {
            	// Runs on the Timer's own background thread, not the UI thread.
            	Intent intent = new Intent();
            	intent.setClass(getApplicationContext(), MainActivity.class);
            	startActivity(intent);
            	WelcomeScreen.this.finish();
            }  
		};
        // Runs once after 1000 ms on the timer's thread. The welcome screen then finishes; if it
        // is closed first, the timer is cancelled.
        timer.schedule(task,1000);
	}

	@Override protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}
	
	/**
	 * 判断是否为平板
	 * 当屏幕尺寸达到界定值后，UI上就显示为平板界面的布局
	 * @return	true——是平板；false——不是平板
	 */
	private boolean isPad() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        double widthSquared = Math.pow(metrics.widthPixels, 2);
        double heightSquared = Math.pow(metrics.heightPixels, 2);
        // 屏幕对角线像素数
        double diagonalPixels = Math.sqrt(widthSquared + heightSquared);
        // 计算屏幕的实际尺寸 = 屏幕尺寸（像素）/ 屏幕密度（每英寸的像素）
        double screenSize = diagonalPixels / (DisplayMetrics.DENSITY_DEFAULT * metrics.density);
        // The boundary is inclusive: exactly 7.0 inches counts as a tablet.
        if (screenSize >= MIN_PAD_INCH)
            return true;
        else
            return false;
    }
}
