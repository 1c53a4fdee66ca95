/*
 * Two-step password recovery screen. It opens on a GetPasswordView as step 1. showVerifyStep
 * switches to a ResetPasswordView for a phone number as step 2; that view is created once and,
 * when reused, gets the new phone and has its input cleared. goBack, which the back key also
 * calls, returns from step 2 to step 1, and from step 1 hides the soft keyboard and finishes.
 * applySkin skins each step view that has been created so far.
 */
package com.norrobex.user;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.norrobex.BaseActivity;
import com.norrobex.util2.InputUtil;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinHelper;
import jb.activity.mbook.utils.StatusBarUtil;
import jb.activity.mbook.utils.ThemeUtil;

public class FindPWActivity extends BaseActivity {
	private FindPWActivity self = this;
	
	/**
	 * Only 1 and 2 are set here: 1 while inputView is shown, 2 while phoneStepView is shown.
	 */
	private int step = 1;
	
	private ResetPasswordView phoneStepView = null;
	private GetPasswordView inputView = null;
	private View maskView;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inputView = new GetPasswordView(this);
		setContentView(inputView);
		ThemeUtil.applyTopView(self, inputView.topView);
		applySkin();
		maskView = new View(this);
		maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
		StatusBarUtil.applyMask(this, maskView, false);
	}

	@Override
	protected void applySkin() {
		super.applySkin();
		if(inputView!=null){
			inputView.topView.setSkin(SkinHelper.getTopBackground(self), SkinHelper.getTopTextColor(self));
			inputView.findViewById(R.id.find_llyt_bg).setBackgroundDrawable(SkinHelper.getContentBackground(self));
		}
		if(phoneStepView!=null){
			phoneStepView.topView.setSkin(SkinHelper.getTopBackground(self), SkinHelper.getTopTextColor(self));
		}
	}

	@Override
	protected void applyNightMode() {
		super.applyNightMode();
		StatusBarUtil.applyMask(this, maskView, true);
	}

	/**
	 * show verify Step
	 */
	public void showVerifyStep(String phone){
		step = 2;
		if(phoneStepView==null){
			phoneStepView = new ResetPasswordView(this, phone);
			ThemeUtil.applyTopView(self, phoneStepView.topView);
		}
		else {
			phoneStepView.setPhone(phone);
			phoneStepView.clearInput();
		}
		setContentView(phoneStepView);
		// The skin is applied after the switch, so a step view created just now is skinned too.
		applySkin();
	}
	/**
	 * goBack
	 */
	public void goBack(){
		if(step == 2){
			step = 1;
			setContentView(inputView);
		}
		else {
			InputUtil.hideSoftInput(this);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here and runs goBack instead of the default finish.
		boolean handled = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			goBack();
			handled = true;
		}
		else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public int getPageId() {
		return -1024;
	}

	
}
