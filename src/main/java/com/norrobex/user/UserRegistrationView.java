/*
 * A registration form that validates the nickname, the password, its confirmation and an
 * arithmetic captcha when each field loses focus and again on submit. It then hands the accepted
 * name and password to the host activity's register call, with itself as listener. The check
 * methods store the accepted values in fields that submit reads, so each check must pass just
 * before registration. Network replies come back through the RequestListener callbacks. These post
 * to the UI thread and either save login data, show the server message, or store a token and close
 * the page. A new captcha is drawn on construction, on reset and from the change-codes button.
 */
package com.norrobex.user;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrobex.ActivityHost;
import com.norrobex.AppConfig;
import com.norrobex.account.AccountManager;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestListener;
import com.norrobex.protocol.ProtocolType;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.dataControl.ActionResult;
import com.norrobex.protocol.control.message.LoginInfo;
import com.norrobex.stats.Analytics;
import com.norrobex.util2.InputUtil;
import com.norrobex.util2.ToastUtil;
import com.norrobex.view.LoadingView;
import com.norrobex.view.TopView;

import java.io.UnsupportedEncodingException;
import java.util.Random;

import jb.activity.mbook.R;
import jb.activity.mbook.business.login.UserLoginActivity;

/**
 * 用户注册视图
 */
public class UserRegistrationView extends RelativeLayout implements View.OnClickListener, RequestListener {
	private UserLoginActivity activity;
	private LayoutInflater inflater;
	private TopView topView;
	private EditText nameInput;// 昵称
	private EditText passwordInput;// 密码输入框
	private EditText confirmPasswordInput;// 确认密码
	private EditText codeInput;
	private TextView nameTip;
	private TextView passwordTip;
	private TextView codeTip;
	private TextView codeText;
	private Button submitButton;
	private View changeCodesButton;
	private LoadingView loadingView;

	private Random random = new Random();
	private CaptchaOperator operator;

	/**
	 * The current captcha puzzle, written only by getCode and read by checkCode. For subtraction,
	 * operand1 is never smaller than operand2.
	 */
	private int operand1;
	private int operand2;

	private ImageView pwdShowIcon;// 显示密码的图标
	private View pwdShowLayout;// 显示密码的区域

	/**
	 * Cleared at the start of each check and set only when that check passes, so after a failure
	 * they hold an empty string.
	 */
	private String userName = "";
	private String password = "";

	/**
	 * initView must run before getCode, because getCode writes into codeText, which is looked up
	 * during inflation.
	 */
	public UserRegistrationView(UserLoginActivity activity) {
		super(activity);
		this.activity = activity;
		initView();
		getCode();
	}

	/**
	 * Any touch reaching this view hides the keyboard. Returning true consumes the event so it
	 * does not pass to the parent.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputUtil.hideSoftInput(activity);
		return true;
	}

	@Override
	public boolean isCanceled() {
		return false;
	}

	/**
	 * The nickname is kept while both passwords and the captcha answer are cleared. A fresh puzzle
	 * is drawn, so the old answer no longer matches.
	 */
	public void resetForm() {
		passwordInput.setText("");
		confirmPasswordInput.setText("");
		codeInput.setText("");
		loadingView.setVisibility(View.GONE);
		getCode();

	}

	/**
	 * Inflates the layout with this view as parent, so the children looked up below live inside
	 * this RelativeLayout. All clicks are routed to onClick.
	 */
	public void initView() {
		inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.mb_user_registration_view, this);

		topView = (TopView) view.findViewById(R.id.topview);
		topView.getBackView().setOnClickListener(this);
		topView.setBacktTitle(R.string.userlogin_phonelogin2);

		nameInput = (EditText) view.findViewById(R.id.input_name);
		passwordInput = (EditText) view.findViewById(R.id.input_password_1);
		confirmPasswordInput = (EditText) view.findViewById(R.id.input_password_2);
		codeInput = (EditText) view.findViewById(R.id.input_authentication_codes);

		codeText = (TextView) view.findViewById(R.id.code);
		changeCodesButton = view.findViewById(R.id.change_codes);

		submitButton = (Button) view.findViewById(R.id.submit);
		nameTip = (TextView) view.findViewById(R.id.name_tip);
		passwordTip = (TextView) view.findViewById(R.id.password1_tip);
		codeTip = (TextView) view.findViewById(R.id.codes_tip);
		loadingView = (LoadingView) view.findViewById(R.id.progressbarview);

		pwdShowIcon = (ImageView) view.findViewById(R.id.pwd_show);
		pwdShowLayout = (View) view.findViewById(R.id.pwd_show_ly);

		pwdShowLayout.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		changeCodesButton.setOnClickListener(this);

		// Each field is checked as it loses focus, so its tip appears at once rather than only on
		// submit.
		nameInput.setOnFocusChangeListener(nameFocusListener);
		passwordInput.setOnFocusChangeListener(passwordFocusListener);
		confirmPasswordInput.setOnFocusChangeListener(confirmFocusListener);
		codeInput.setOnFocusChangeListener(codeFocusListener);
	}

	private OnFocusChangeListener nameFocusListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				checkName();
			}
		}
	};

	private OnFocusChangeListener passwordFocusListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				checkPassword();
			}
		}
	};

	private OnFocusChangeListener confirmFocusListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				checkConfirmPassword();
			}
		}
	};

	private OnFocusChangeListener codeFocusListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				checkCode();
			}
		}
	};

	/**
	 * Stops at the first failure and shows that step's message in nameTip. The pattern allows only
	 * 5 to 16 ASCII letters and digits and rejects all-digit names. For example, abc12 passes,
	 * while 12345 and ab fail at the pattern step.
	 */
	private boolean checkName() {
		userName = "";
		String name = "";
		if (nameInput.getText() != null) {
			name = nameInput.getText().toString().trim();
		}
		int length = name.length();

		if (name.equals("")) {
			showTip(nameTip, true, activity.getString(R.string.registrationview_10));
			return false;
		} else if (isDigits(name) || !isValidName(name)) {
			showTip(nameTip, true, activity.getString(R.string.registrationview_11));
			return false;
		} else if (length < 5 || length > 16) {
			showTip(nameTip, true, activity.getString(R.string.registrationview_12));
			return false;
		}
		userName = name;
		showTip(nameTip, false, "");
		return true;
	}

	/**
	 * The password passes three gates: it is non-empty, its GBK byte count is 1 to 50, and it has
	 * 6 to 30 ASCII letters or digits. For example, abc123 passes, while abc12 fails the last gate
	 * and shows error_password.
	 */
	private boolean checkPassword() {
		password = "";
		String password1 = "";
		if (passwordInput.getText() != null) {
			password1 = passwordInput.getText().toString().trim();
		}
		int passwordLength = password1.length();

		if (password1.equals("")) {
			showTip(passwordTip, true, activity.getString(R.string.registrationview_13));
			return false;
		} else if (!isValidLength(password1)) {
			showTip(passwordTip, true, activity.getString(R.string.registrationview_14));
			return false;
		} else if (passwordLength > 30 || passwordLength < 6 || !isValidPassword(password1)) {
			showTip(passwordTip, true, activity.getString(R.string.error_password));
			return false;
		}
		password = password1;
		showTip(passwordTip, false, "");
		return true;
	}

	/**
	 * Returns false silently for an empty first password, leaving that message to checkPassword.
	 * It shares passwordTip with checkPassword, so a match clears any tip shown there.
	 */
	private boolean checkConfirmPassword() {
		String password1 = "";
		if (passwordInput.getText() != null) {
			password1 = passwordInput.getText().toString().trim();
		}
		String password2 = "";
		if (confirmPasswordInput.getText() != null) {
			password2 = confirmPasswordInput.getText().toString().trim();
		}

		if (password1.equals("")) {
			return false;
		} else if (!password1.equals(password2)) {
			showTip(passwordTip, true, activity.getString(R.string.change_pw_re_error));
			return false;
		}
		showTip(passwordTip, false, "");
		return true;
	}

	/**
	 * The expected answer is recomputed from the stored operands and operator. For example, 7-3=?
	 * accepts only 4.
	 */
	private boolean checkCode() {
		String code = "";
		if (codeInput.getText() != null) {
			code = codeInput.getText().toString().trim();
		}

		if (code.equals("")) {
			showTip(codeTip, true, activity.getString(R.string.registrationview_15));
			return false;
		} else {
			int result = Integer.valueOf(code);
			if ((operator == CaptchaOperator.Addition && operand1 + operand2 == result)
					|| (operator == CaptchaOperator.subtraction && operand1 - operand2 == result)) {
				showTip(codeTip, false, "");
				return true;
			}
			showTip(codeTip, true, activity.getString(R.string.registrationview_18));
			return false;
		}
	}

	private boolean isDigits(String str) {
		return str.matches("\\d+");
	}

	private boolean isValidName(String str) {
		return str.matches("[A-Za-z0-9]{5,16}");
	}

	/**
	 * Encoding to GBK and decoding the bytes as ISO-8859-1 gives one char per byte, so the length
	 * equals the GBK byte count. An ASCII character counts as 1 and a Chinese character as 2. An
	 * unsupported encoding falls through to false.
	 */
	private boolean isValidLength(String input) {
		try {
			int contentLength = new String(input.getBytes("GBK"), "ISO8859_1").length();
			if (contentLength > 0 && contentLength <= 50) {
				return true;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return false;
	}

	private boolean isValidPassword(String str) {
		return str.matches("[A-Za-z0-9]{6,30}");
	}

	/** 提示语显示 */
	private void showTip(TextView textView, boolean isBllegal, String hint) {
		// A null view is ignored. INVISIBLE rather than GONE keeps the tip's space when hidden, so
		// the fields below do not shift.
		if (textView != null) {
			if (isBllegal) {
				textView.setVisibility(View.VISIBLE);
			} else {
				textView.setVisibility(View.INVISIBLE);
			}

			// The text always starts with an asterisk. On success the hint is empty, leaving only
			// the hidden asterisk.
			SpannableString ss = new SpannableString("*" + hint);
			// Colours only the first character, the asterisk, in opaque red. The hint keeps the
			// view's own text colour.
			ss.setSpan(new ForegroundColorSpan(0xffff0000), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.setText(ss);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Submit re-runs every check in order, so userName and password are freshly set. Each
		// failure returns before the loading view or the register call.
		case R.id.submit:
			if (!checkName()) {
				return;
			}
			// Short-circuit order means the confirmation is compared only once the password itself
			// is valid.
			if (!checkPassword() || !checkConfirmPassword()) {
				ToastUtil.show(activity, R.string.registrationview_17, Toast.LENGTH_SHORT);
				return;
			}
			if (!checkCode()) {
				ToastUtil.show(activity, R.string.registrationview_18, Toast.LENGTH_SHORT);
				return;
			}
			// 用户手动注册
			loadingView.setVisibility(View.VISIBLE);
			(activity).register(userName, password, "", this);
			// The event is logged as soon as register is called, before any response arrives.
			Analytics.onEvent("userlogin_registration");
			break;

		case R.id.change_codes:
			getCode();
			break;

		default:
			if (view == topView.getBackView()) {
				InputUtil.hideSoftInput(activity);
				activity.onBackPressed();
			} else if (view == pwdShowLayout) {
				// Both password fields follow the first field's state. If it is not showing plain
				// text, both switch to plain text; otherwise both are masked again, and each
				// cursor is put at the end.
				boolean isHide = passwordInput.getTransformationMethod() instanceof HideReturnsTransformationMethod;
				if (!isHide) {
					pwdShowIcon.setImageResource(R.drawable.mb_pwd_show);
					passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					passwordInput.setSelection(passwordInput.getText().toString().length());
					confirmPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					confirmPasswordInput.setSelection(confirmPasswordInput.getText().toString().length());
				} else {
					pwdShowIcon.setImageResource(R.drawable.mb_pwd_hide);
					passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
					passwordInput.setSelection(passwordInput.getText().toString().length());
					confirmPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
					confirmPasswordInput.setSelection(confirmPasswordInput.getText().toString().length());
				}
			}
			break;
		}
	}

	/** 获取验证码 */
	private void getCode() {
		// Both operands fall in 0 to 9. An even operand1 gives addition and an odd one gives
		// subtraction.
		operand1 = random.nextInt(10);
		operand2 = random.nextInt(10);
		operator = (operand1 % 2 == 0) ? CaptchaOperator.Addition : CaptchaOperator.subtraction;
		/*
		 * 如果减法运算数的被减数小于减数，那就交换两个数的位置，防止出现负数
		 */
		if (operator == CaptchaOperator.subtraction && operand1 < operand2) {
			// Swaps without a temporary. With 3 and 7, operand1 becomes 10, operand2 becomes 3,
			// then operand1 becomes 7, so the puzzle reads 7-3=? with answer 4.
			operand1 += operand2;
			operand2 = operand1 - operand2;
			operand1 -= operand2;
		}
		// For example, operands 4 and 5 with addition show 4+5=?, and checkCode then expects 9.
		codeText.setText(operand1 + (operator == CaptchaOperator.Addition ? "+" : "-") + operand2 + "=?");
	}

	/**
	 * Acts only on a message containing 100 but not 101, marking the nickname as taken in both
	 * nameTip and a toast. A null message does nothing.
	 */
	private void handleUserExistsResult(String msg) {
		if (msg == null) {
			return;
		}

		if (-1 == msg.indexOf("101") && -1 != msg.indexOf("100")) {
			// 已经存在，前面的4位字符为有效不能注册的原因
			if (msg.length() > 4) {
				msg = msg.substring(4);
			}
			showTip(nameTip, true, activity.getString(R.string.registrationview_19));
			ToastUtil.show(activity, R.string.registrationview_19, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onNetworkError(ProtocolRequest request) {
	}

	@Override
	public void onError(ProtocolRequest request) {
	}

	/**
	 * 回调方法，处理网络请求返回数据
	 * */
	@Override
	public void onResponse(ProtocolRequest request, final Control control) {
		// Everything below touches views or toasts, so it is posted to the UI thread.
		// runOnUiThread runs it at once if already there.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (control != null && control instanceof LoginInfo) {
					LoginInfo info = (LoginInfo) control;
					// Only the PROTOCOL_PARSRE and CHECK_USER_EXISTS parser types are acted on.
					// Other LoginInfo replies are ignored.
					if (info.getParser() == ProtocolType.PROTOCOL_PARSRE) {
						String msg = info.getMsg();
						// A message containing 100 counts as success. A follow-up login request is
						// sent with the returned user name and this view as listener, then the
						// login info is saved. Otherwise the message minus its first four
						// characters is shown.
						if (-1 != msg.indexOf("100")) {
							activity.createLoginRequest(info, info.getUserInfo().getName(), 4, UserRegistrationView.this).send();
							activity.saveLoginInfo(info, true);
							Toast.makeText(activity, R.string.login_success, Toast.LENGTH_SHORT).show();
						} else {
							String errorMsg = msg.substring(4);
							ToastUtil.show(activity, errorMsg, Toast.LENGTH_SHORT);
						}
					} else if (info.getParser() == ProtocolType.CHECK_USER_EXISTS) {
						handleUserExistsResult(info.getMsg());
					}
				} else if (control != null && control instanceof ActionResult) {
					ActionResult aResult = (ActionResult) control;
					int funid = aResult.getFunId();
					int flag = aResult.getFlag();
					String msg = aResult.getMsg();
					// The loading indicator is hidden for every ActionResult, before the function
					// id is looked at.
					loadingView.setVisibility(View.GONE);
					// Only function id 4479 is handled. Flag 1 stores the token in AppConfig and
					// AccountManager and closes the page through the hosting context; any other
					// flag shows the server message.
					if (funid == 4479) {
						if (1 == flag) {
							AppConfig.token = aResult.getToken();
							AccountManager.getInstance().saveToken(AppConfig.token);
							((ActivityHost)getContext()).closePage();
						} else {
							Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
	}

	/**
	 * Hides the loading indicator when the request ends, which also covers the error callbacks
	 * that do nothing themselves.
	 */
	@Override
	public void onFinish(ProtocolRequest request) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Chooses how checkCode combines the operands and which sign getCode prints.
	 */
	private enum CaptchaOperator {
		Addition, subtraction
	}
}
