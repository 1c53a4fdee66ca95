/*
 * Runs a two-step phone registration screen by swapping the activity's entire content view between
 * a phone input view and a code view. The step field records which view is showing. showCodeStep
 * moves to step two, building the code view once and later reusing it with a new phone number and
 * cleared input. goBack and the back key return from step two to step one, or finish the activity
 * from step one. Skin is applied to whichever top views exist, and a dark status bar mask is
 * applied again when night mode is switched on.
 */
package com.norrobex.user;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.norrobex.BaseActivity;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinHelper;
import jb.activity.mbook.utils.StatusBarUtil;
import jb.activity.mbook.utils.ThemeUtil;

//手机注册
public class PhoneRegisterActivity extends BaseActivity {
	/**
	 * 1 while the input view is the content, 2 while the code view is; goBack reads it to choose
	 * between swapping back and finishing.
	 */
	private int step = 1;
	/**
	 * Created on the first showCodeStep call and kept, so returning to step two reuses the same
	 * view.
	 */
	private PhoneCodeView stepTwoView = null;
	private PhoneInputView stepOneView = null;

		
	private PhoneRegisterActivity self = this;
	private View maskView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		stepOneView = new PhoneInputView(self);
		setContentView(stepOneView);
		
		View topView = findViewById(R.id.topview);
		ThemeUtil.applyTopView(self, topView);
		// Runs after setContentView because applySkin finds the top view through the current
		// content.
		applySkin();
		
		// 状态栏.
		maskView = new View(this);
		maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
		StatusBarUtil.applyMask(this, maskView, false);
	}

	// 设置主题.
	@Override
	protected void applySkin() {
		super.applySkin();
		
		View topview = findViewById(R.id.topview);
		topview.setBackgroundDrawable(SkinHelper.getTopBackground(self));
		
		// Still null before the first showCodeStep, so until then only the current content's top
		// view is skinned.
		if(stepTwoView != null) {
			View topTwo = stepTwoView.findViewById(R.id.topview);
			topTwo.setBackgroundDrawable(SkinHelper.getTopBackground(self));
		}
	}
	
	@Override
	protected void applyNightMode() {
		super.applyNightMode();
		StatusBarUtil.applyMask(this, maskView, true);
	}

	
	public void showCodeStep(String phone) {
		step = 2;
		
		if(stepTwoView == null) {
			stepTwoView = new PhoneCodeView(self, phone);
			View topView = stepTwoView.findViewById(R.id.topview);
			ThemeUtil.applyTopView(self, topView);
			// Skins the new view's top view; at this point findViewById still searches
			// stepOneView, so that top view is skinned again too.
			applySkin();
		}
		else {
			stepTwoView.setPhone(phone);
			stepTwoView.resetInput();
		}
		
		setContentView(stepTwoView);
	}
	
	public void goBack() {
		if(step == 2) {
			step = 1;
			setContentView(stepOneView);
		}
		else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and never reaches the default handling, so from step two the user
        // lands on the input view instead of leaving.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	goBack();
        	return true;
        } 
        return super.onKeyDown(keyCode, event);
    }
	
	//获取页面ID
	@Override
	public int getPageId( ) {
		return -1026;
	}
}
