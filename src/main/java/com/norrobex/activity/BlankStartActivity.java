/*
 * Shows a loading view as a splash screen while a background thread runs app initialization and
 * analytics setup, then opens BookFragmentActivity and closes itself. The worker thread posts
 * message 2 to the main-thread handler once at least one second has passed, and the handler calls
 * openMainAndFinish on the UI thread. The back key is consumed on both press and release, so the
 * splash cannot be dismissed before the hand-off.
 */
package com.norrobex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.norrobex.AppInitializer;
import com.norrobex.stats.Analytics;
import com.norrobex.fragment.BookFragmentActivity;
import com.norrobex.view.LoadingView;

import jb.activity.mbook.R;

public class BlankStartActivity extends Activity implements Runnable{
	
	/**
	 * Runs on the main thread: message 2 opens the main screen and finishes, and message 3 only
	 * finishes.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				openMainAndFinish();
				break;
			case 3:
				finish();
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LoadingView imageView = new LoadingView(this);
		imageView.setBackgroundResource(R.color.fragment_bg_color);
		setContentView(imageView);
		new Thread(this).start();
	}
	
	protected void openMainAndFinish() {
		Intent intent = new Intent(this, BookFragmentActivity.class);
		Intent currIntent = getIntent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Forwards the launching intent's data URI so that a link which opened the app reaches the
		// main activity.
		if(currIntent != null && currIntent.getData() != null) {
			intent.setData(currIntent.getData());
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		startActivity(intent);
		handler.sendEmptyMessageDelayed(3, 2000);
		finish();	
	}
	
	@Override
	public void run() {
		long runTime = System.currentTimeMillis();
		AppInitializer.getInstance().init(this);
		Analytics.initialize();
		Analytics.onAppStart();
		Analytics.setDebugMode(false);
		// Keep the splash visible for at least one second
		long delayTime = 1000 - (System.currentTimeMillis() - runTime);
		if(delayTime > 0){
			try {
				Thread.sleep(delayTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		handler.sendEmptyMessage(2);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return true;
		}
		return false;
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return true;
		}
		return false;
	}
	
}
