/*
 * Account screen for the signed-in user. onCreate sets up the top bar, the skin and the status bar
 * mask and registers with UserInfoManager; the views are only bound when onUserInfoChanged
 * delivers a non-null UserInfo, and the listener is removed in onDestroy. Clicks either open a
 * dialog made by createDialog, which is kept in the dialog field, or start another activity. A
 * change of gender in the spinner sends request 4489, and the ActionResult for that id is handled
 * on handler. A success stores the sex and nickname and dismisses the current dialog, while a
 * failure puts the spinner back to the stored sex. Confirming the logout dialog opens the login
 * screen and finishes this one.
 */
package com.norrobex.user;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norrobex.BaseActivity;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestListener;
import com.norrobex.net.RequestManager;
import com.norrobex.stats.Analytics;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.dataControl.ActionResult;
import com.norrobex.protocol.data.UserInfo;
import com.norrobex.user2.RequestCallback;
import com.norrobex.user2.UserInfoManager;
import com.norrobex.util.StringIntList;
import com.norrobex.util2.ToastUtil;
import com.norrobex.view.CircularImage;
import com.norrobex.view.TopView;
import com.norrobex.view.dialog.BindPhoneDialog;
import com.norrobex.view.dialog.ChangePasswordDialog;
import com.norrobex.view.dialog.ConfirmDialog;
import com.norrobex.view.dialog.ModifyNicknameDialog;

import jb.activity.mbook.R;
import jb.activity.mbook.business.image.CoverLoader;
import jb.activity.mbook.business.login.UserLoginActivity;
import jb.activity.mbook.business.setting.skin.SkinHelper;
import jb.activity.mbook.utils.AppUtils;
import jb.activity.mbook.utils.StatusBarUtil;
import jb.activity.mbook.utils.ThemeUtil;

public class EditUserInfoActivity extends BaseActivity implements View.OnClickListener
																				   ,AdapterView.OnItemSelectedListener
																				   ,RequestCallback
																				   ,RequestListener{
	private TopView topView;
	
	private UserInfo userInfo;
	private EditUserInfoActivity self = this;
	private Spinner genderSpinner = null; 
	
	private TextView userIdText = null;	
	private TextView ggNumText;	
	private TextView mobileText;
	private TextView levelText;
	
	private StringIntList genderOptions = null;
	private ArrayAdapter<String> genderAdapter = null;
	/**
	 * 选择的性别
	 */
	private int selectedGender = 0;
	
	private Button okButton = null;
	/**
	 * 当前的对话框
	 */
	private Dialog dialog;
	/**
	 * 绑定手机项
	 */
	private RelativeLayout phoneBindRow = null;
	/**
	 * 修改密码项
	 */
	private RelativeLayout changePwdRow;
	/**
	 * 找回密码项
	 */
	private RelativeLayout forgetPwdRow;
	/**
	 * logout
	 */
	private Button logoutButton;
	/**
	 * 头像
	 */
	private CircularImage usericon;
	
	/**
	 * The activity is created on the main thread, so this handler posts its Runnables to the main
	 * looper.
	 */
	private Handler handler = new Handler();
	private View maskView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_edit_userinfo_layout);
		
		topView = (TopView)findViewById(R.id.topview);
		ThemeUtil.applyTopView(self, topView);
		topView.setBacktTitle(R.string.my_account);
		topView.setBaseActivity(self);
		topView.setRightButtomsVisibility(View.GONE);
		// userInfo stays null, and bindViews is not called, until this listener receives a
		// non-null UserInfo.
		UserInfoManager.getInstance().addListener(this);
		applySkin();
		maskView = new View(this);
		maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
		StatusBarUtil.applyMask(this, maskView, false);
	}

	@Override
	protected void applySkin() {
		super.applySkin();
		topView.setSkin(SkinHelper.getTopBackground(self), SkinHelper.getTopTextColor(self));
		findViewById(R.id.logout).setBackgroundDrawable(SkinHelper.getButtonBackground(self));
	}

	@Override
	protected void applyNightMode() {
		super.applyNightMode();
		StatusBarUtil.applyMask(this, maskView, true);
	}

	/**
	 * bind view
	 */
	private void bindViews(){
		usericon = (CircularImage) findViewById(R.id.pensonicon2);
		findViewById(R.id.ly_personicon).setOnClickListener(this);
		findViewById(R.id.ly_sex).setOnClickListener(this);
		//性别
		genderSpinner = (Spinner) findViewById(R.id.spinner);
		genderSpinner.setOnItemSelectedListener(this);
		// The adapter must be set before the setSelection calls further down, which pick positions
		// in it.
		fillGenderSpinner(getGenderOptions(), genderSpinner);
		
		okButton = (Button)findViewById(R.id.ok);//修改ok
		okButton.setOnClickListener(this);
		
		phoneBindRow = (RelativeLayout)findViewById(R.id.phonebind);		
		userIdText = (TextView)findViewById(R.id.get_userid);
		ggNumText = (TextView)findViewById(R.id.gg_num);
		ggNumText.setText(userInfo.getGg());//GG号
		
		mobileText= (TextView)findViewById(R.id.get_user_mobile);
		
		findViewById(R.id.user_level).setOnClickListener(this);
		levelText = (TextView)findViewById(R.id.get_user_level);
		levelText.setText(userInfo.getLevel());//用户等级
		
		changePwdRow = (RelativeLayout)findViewById(R.id.user_change_pwd);
		changePwdRow.setOnClickListener(this);
		
		forgetPwdRow = (RelativeLayout) findViewById(R.id.user_forget_pwd);
		forgetPwdRow.setOnClickListener(this);
		
		logoutButton = (Button)findViewById(R.id.logout);
		logoutButton.setOnClickListener(this);
		
		
		// An empty phone shows a placeholder and keeps the row clickable so a number can be bound;
		// a stored phone removes the row's click listener.
		String phone_sk = userInfo.getPhone();
		//用户昵称
		String user_nickname = userInfo.getNickname();
		//设置手机号
		if(!phone_sk.equals("")){
			mobileText.setText(phone_sk);//设置手机
			phoneBindRow.setOnClickListener(null);
		}else{
			mobileText.setText(R.string.edituserinfoactivity_1);//设置手机
			phoneBindRow.setOnClickListener(this);
		}
		// For login types 1 and 2 the nickname given by the QQ or WeChat sign-in is shown.
		if(AppUtils.getLoginType(self) == 1||AppUtils.getLoginType(self) == 2){
			user_nickname = AppUtils.getNickname(self);
		}
		//设置昵称
		if(user_nickname!=null&&!user_nickname.equals("")){
			userIdText.setText(user_nickname);
			findViewById(R.id.set_userid).setOnClickListener(this);
		}else{
			userIdText.setText(R.string.edituserinfoactivity_2);
			findViewById(R.id.set_userid).setOnClickListener(this);
		}
		//设置性别
		int sex = userInfo.getSex();
		// selectedGender is set before setSelection, so the onItemSelected call that follows sees
		// no change and sends nothing. A sex outside 0 to 2 leaves both the field and the spinner
		// as they are.
		if(sex==0){
			selectedGender = 0;
			genderSpinner.setSelection(0);
		}else if(1 == sex){
			selectedGender = 1;
			genderSpinner.setSelection(1);
		}else if(2 == sex){
			selectedGender = 2;
			genderSpinner.setSelection(2);
		}
		loadAvatar();
	}

	/**
	 * Built once. Positions 0, 1 and 2 map to the gender values 0, 1 and 2, so a spinner position
	 * and a stored sex are the same number.
	 */
	private StringIntList getGenderOptions() {
		if(genderOptions == null){
			genderOptions = new StringIntList();
			genderOptions.add(getString(R.string.edituserinfoactivity_3), 0);
			genderOptions.add(getString(R.string.edituserinfoactivity_4), 1);
			genderOptions.add(getString(R.string.edituserinfoactivity_5), 2);
		}
		return genderOptions;
	}

	public void onClick(View v)  {
		switch (v.getId()) {
		case  R.id.phonebind://绑定手机
			dialog = createDialog(DIALOG_BINDPHONE);
			dialog.show();
			break;
		case R.id.ly_personicon:
			Intent intent = new Intent(getBaseContext(), UserAvatarActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.set_userid: {//修改昵称
			// With login type 1 the nickname dialog is not opened.
			if(AppUtils.getLoginType(self) != 1){
				dialog = createDialog(DIALOG_MODIFYNICKNAME);
				dialog.show();
			}
			break;
		}
		case R.id.ly_sex: {//设置性别
			// Opens the spinner's list as if the spinner itself had been tapped.
			genderSpinner.performClick();
			break;
		}
		case R.id.user_level: {//显示用户的等级积分信息
			if(userInfo != null){
				Intent i = new Intent(getBaseContext(), UserGradeActivity.class);
				startActivity(i);
			}
			break;
		}
		case R.id.user_change_pwd: {//更改密码
			dialog = createDialog(DIALOG_CHANGEPWD);
			dialog.show();
			Analytics.onEvent("account_modify_pw");
			break;
		}
		case R.id.user_forget_pwd: {//找回密码
			startActivity(new Intent(getBaseContext(), FindPWActivity.class));
			Analytics.onEvent("account_find_pw");
			break;
		}
		case R.id.logout:   {
			//确定退出吗？
			dialog = createDialog(DIALOG_LOGOUT);
			dialog.show();
			Analytics.onEvent("account_logout");
			break;
		}
	}
}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is turned into a gender value through the option list rather than being
		// used directly.
		int gender = getGenderOptions().getInt(position);
		if(selectedGender != gender){
			selectedGender = gender;
			submitUserInfo();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	protected void fillGenderSpinner(StringIntList names,
			Spinner mSpinner) {
		// The strings are copied in order, so spinner position i shows names.getString(i).
		String[] stringName = new String[names.getStrings().size()];
		for(int i=0;i<stringName.length;i++){
			stringName[i] = names.getString(i);
		}
		genderAdapter = new ArrayAdapter<String>(this,
				R.layout.mb_myspinner,stringName);
		genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(genderAdapter);
	}

	@Override
	public boolean isCanceled() {
		return false;
	}

	/**
	 * The toast is posted to handler because this callback may come from another thread.
	 */
	public void onNetworkError(ProtocolRequest request) {
		handler.post(new Runnable() {
			
			public void run() {
				String tip = getBaseContext().getResources().getString(R.string.no_net_tip);
				Toast.makeText(getBaseContext(), tip,Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void onError(ProtocolRequest request) {
		
	}

	@Override
	public void onResponse(ProtocolRequest request, final Control control) {
		// A null control is ignored, and nothing is posted.
		if(control!=null){
			handler.post(new Runnable() {
				public void run() {
					if(control instanceof ActionResult){
						ActionResult result = (ActionResult)control;
						int funId = result.getFunId();
						String msg = result.getMsg();
						int flag = result.getFlag();
						// The local sex takes selectedGender only when the update succeeds;
						// a rejection puts the spinner back to the stored sex.
						
						// 4489 is the request id used by submitUserInfo and getPageId.
						if(funId==4489){
							if(flag>0){//提交成功
								userInfo.setSex(selectedGender);
								ToastUtil.show(getBaseContext(), msg, Toast.LENGTH_SHORT);
								if(dialog!=null){//修改昵称和修改密码对话框
									if(dialog instanceof ModifyNicknameDialog){
										//修改昵称对话框
										String savedName = ((ModifyNicknameDialog)dialog).getNickname();
										if(savedName!=null && savedName.length()>0){
											userIdText.setText(savedName);
											userInfo.setNickname(savedName);
										}
									}
									dialog.dismiss();
									dialog = null;
								}
							}else{
								ToastUtil.show(getBaseContext(), msg, Toast.LENGTH_SHORT);
								int sex = userInfo.getSex();
								// For example, with a stored sex of 1 and a choice of 2, a
								// rejection sets selectedGender back to 1 and the spinner to
								// position 1; the onItemSelected call this causes then finds no
								// change and does not submit again.
								if(sex>=0 && sex<=2 && sex!=selectedGender){
									selectedGender = sex;
									genderSpinner.setSelection(sex);
								}
							}
						}
					}
				}
			});
		}
	}
	
	public void onFinish(ProtocolRequest request) {
		
	}

	@Override
	public int getPageId() {
		return 4489;
	}
	
	/** 确定是否退出的对话框 */
	private static final int DIALOG_LOGOUT = 1118487;	
	/** 更改密码 */
	private static final int DIALOG_CHANGEPWD = 1118486;
	/** 更改昵称 */
	private static final int DIALOG_MODIFYNICKNAME = 1118488;
	/** 绑定手机号 */
	private static final int DIALOG_BINDPHONE = 1118489;

	@Override
	public void onDialogClick(DialogInterface dialog, int dialogId,
			int buttonIndex, String params) {
		//退出登陆对话框
		
		if(dialogId == -2042 && buttonIndex == 1){
				
			Intent i = new Intent(getBaseContext(), UserLoginActivity.class);
			startActivity(i);
			finish();
		}
		// The parameter hides the field, so this cancels the dialog that was clicked, whichever
		// button was pressed.
		dialog.cancel();
	}

	/**
	 * 加载用户头像
	 */
	private void loadAvatar(){
		String avatartUrl = null;
		if(userInfo!=null){
			avatartUrl = userInfo.getImgSrc();
		}
		// With no userInfo the URL stays null, and CoverLoader is given the default head drawable.
		CoverLoader.showCover(usericon, avatartUrl,R.drawable.mb_head_default); 
	}
	
	/**
	 * CreateDialog
	 */
	private Dialog createDialog(int id){
		// Any id other than the four dialog constants falls back to super.onCreateDialog.
		Dialog dialog = null;
		if(id == DIALOG_CHANGEPWD){
			dialog = new ChangePasswordDialog(this);
		}
		else if(id == DIALOG_LOGOUT){
			dialog = new ConfirmDialog(
		    		this,
		    		this,
		    		-2042,
		    		null,
		    		getString(R.string.sure_logout2),
		    		getString(R.string.question_logout2),
		    		getString(R.string.sure),
		    		getString(R.string.cancel),
		    		"",
		    		""
				);
		}else if(id == DIALOG_MODIFYNICKNAME){
			dialog = new ModifyNicknameDialog(this, userInfo,this);
		}else if(id == DIALOG_BINDPHONE){
			final BindPhoneDialog bindDialog = new BindPhoneDialog(this);
			dialog = bindDialog;
			// When the bind dialog closes after a successful bind, the phone is stored, shown, and
			// the bind row stops taking clicks; the update runs through runOnUiThread.
			bindDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface dialog) {
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							if(bindDialog.getBindSuccess()){//绑定成功
								userInfo.setPhone(bindDialog.getPhone());
								mobileText.setText(userInfo.getPhone());
								phoneBindRow.setOnClickListener(null);
							}
						}})	;
				}});
		}
		else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	/**
	 * 提交昵称和性别
	 */
	private void submitUserInfo(){
		// 提交请求
	    ProtocolRequest request =new ProtocolRequest(4489);
	    // The nickname is read from the shown text. The placeholder string is sent as an empty
	    // nickname, so it is never saved as a name.
	    String nickname = userIdText.getText().toString().trim();
	    if(nickname.equals(getString(R.string.edituserinfoactivity_2))){
	    	nickname = "";
	    }
	    request.addParam("nickname", nickname);
	    request.addParam("sex", selectedGender);
	    request.setListener(this);
	    RequestManager.getInstance().addRequest(request); 
	}

	@Override
	public void onDestroy() {
		// The listener is removed before super.onDestroy so that no more user info reaches this
		// activity once it is destroyed.
		UserInfoManager.getInstance().removeListener(this);
		super.onDestroy();
	}

	
	@Override
	public void onUserInfoChanged(Object obj) {
		// Every non-null update binds all the views again from the new UserInfo.
		userInfo = (UserInfo) obj;
		if(userInfo != null){
			bindViews();
		}
	}

}
