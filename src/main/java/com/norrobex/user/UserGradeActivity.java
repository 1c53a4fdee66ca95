package com.norrobex.user;

import android.os.Bundle;
import android.widget.TextView;

import com.norrobex.BaseActivity;
import com.norrobex.protocol.data.UserInfo;
import com.norrobex.user2.RequestCallback;
import com.norrobex.user2.UserInfoManager;
import com.norrobex.view.TopView;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinHelper;

/** The user's level page: level and account of the signed-in user, kept current from UserInfoManager. */
public class UserGradeActivity extends BaseActivity implements RequestCallback {
	private TopView topView;
	private TextView levelText;
	private TextView nameText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_user_grade);
		topView = (TopView) findViewById(R.id.topview);
		topView.setBacktTitle(R.string.user_grade_title);
		topView.setBaseActivity(this);
		levelText = (TextView) findViewById(R.id.user_grade_level);
		nameText = (TextView) findViewById(R.id.user_grade_name);
		showUser(UserInfoManager.getInstance().getUser());
		UserInfoManager.getInstance().addListener(this);
		applySkin();
	}

	@Override
	protected void applySkin() {
		super.applySkin();
		topView.setSkin(SkinHelper.getTopBackground(this), SkinHelper.getTopTextColor(this));
	}

	@Override
	protected void onDestroy() {
		UserInfoManager.getInstance().removeListener(this);
		super.onDestroy();
	}

	@Override
	public void onUserInfoChanged(Object userInfo) {
		if (userInfo instanceof UserInfo) {
			showUser((UserInfo) userInfo);
		}
	}

	private void showUser(UserInfo user) {
		if (user == null) {
			levelText.setText(getString(R.string.user_grade_level, "-"));
			nameText.setText("");
			return;
		}
		String level = user.getLevel();
		levelText.setText(getString(R.string.user_grade_level, level == null || level.length() == 0 ? "1" : level));
		String name = user.getNickname();
		nameText.setText(name == null || name.length() == 0 ? user.getGg() : name);
	}
}
