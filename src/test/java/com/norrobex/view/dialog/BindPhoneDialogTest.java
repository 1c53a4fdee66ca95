package com.norrobex.view.dialog;

import static com.norrobex.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.SignedIn;
import com.norrobex.StandInRule;
import com.norrobex.fragment.BookFragmentActivity;
import com.norrobex.user.EditUserInfoActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jb.activity.mbook.R;

/**
 * Binding a phone from the account's edit page against the stand-in server: the dialog shows the
 * server's tip, the code is sent (and said so), a wrong code is refused, the right one binds the
 * phone (and says so) and the page shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneDialogTest {

	@Rule
	public final StandInRule standIn = new StandInRule();

	@Test
	public void phoneIsBound() throws Exception {
		SignedIn.register(standIn.server.baseUrl(), "phonereader", "pw123");
		AppConfig.loginUserName = "phonereader";
		BookFragmentActivity main = Robolectric.buildActivity(BookFragmentActivity.class).setup().get();
		main.findViewById(R.id.bookstore_llyt_account).performClick();
		final TextView name = (TextView) main.findViewById(R.id.tv_displayName);
		waitFor(() -> "phonereader".equals(name.getText().toString()));
		main.findViewById(R.id.civ_user_avatar).performClick();
		EditUserInfoActivity edit = Robolectric.buildActivity(EditUserInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		final TextView mobile = (TextView) edit.findViewById(R.id.get_user_mobile);
		waitFor(() -> "未绑定".equals(mobile.getText().toString()));

		edit.findViewById(R.id.phonebind).performClick();
		BindPhoneDialog dialog = (BindPhoneDialog) ShadowDialog.getLatestDialog();
		final TextView tip = (TextView) dialog.findViewById(R.id.giveCornTip);
		waitFor(() -> tip.getVisibility() == View.VISIBLE);
		assertEquals("绑定后可用手机号登录，也可用它找回密码", tip.getText().toString());

		((EditText) dialog.findViewById(R.id.input_phone)).setText("13800001234");
		dialog.findViewById(R.id.button_send).performClick();
		waitFor(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		EditText code = (EditText) dialog.findViewById(R.id.input_code);
		String sent = standIn.server.smsCode("13800001234", 3);
		code.setText(sent.equals("000000") ? "111111" : "000000");
		dialog.findViewById(R.id.button_ok).performClick();
		// The dialog shows the text after the reply's last ':' with its quotes blanked.
		waitFor(() -> " 验证码错误 ".equals(ShadowToast.getTextOfLatestToast()));

		code.setText(sent);
		dialog.findViewById(R.id.button_ok).performClick();
		waitFor(() -> "手机绑定成功".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> "13800001234".equals(mobile.getText().toString()));
	}
}
