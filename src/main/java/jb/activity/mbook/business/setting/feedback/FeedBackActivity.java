/*
 * Collects a feedback report and sends it. The report is made of the toggled topic labels, a
 * free-text opinion and a contact. buildFeedbackText checks the inputs, shows a toast and returns
 * null on any failure, and otherwise joins the parts into one marker-separated string.
 * submitFeedback URL-encodes that string and sends it, with the submit button disabled until a
 * callback restores it. Only a type 30001 response with offsetX 1 counts as success: it sets
 * submited, shows the server's text and closes the screen. temp holds the last text sent, so an
 * identical resubmission after success is refused.
 */
package jb.activity.mbook.business.setting.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norrobex.BaseActivity;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestListener;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.message.ToastMessage;
import com.norrobex.recharge.RechargeActivity;
import com.norrobex.util2.InputUtil;
import com.norrobex.util2.StringUtil;
import com.norrobex.util2.ToastUtil;
import com.norrobex.view.TopView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinHelper;
import jb.activity.mbook.utils.StatusBarUtil;
import jb.activity.mbook.utils.ThemeUtil;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener{
	private TopView topView;
	/**
	 * An alias used inside the anonymous listeners, where this would mean the listener itself.
	 */
	private FeedBackActivity self=this;
	private View maskView;
	private TextView option1,option2,option3,option4,option5,option6,option7,option8,option9;
	private TextView problemSummaryLink;
	private EditText opinionInput,contactInput;
	private Button submitButton;
	/**
	 * Holds the trimmed labels of selected options in the order they were picked, and that order
	 * is the order they appear in the report.
	 */
	private ArrayList<String> selectedTitles = new ArrayList<String>();
	
	/**
	 * content is the most recently built text; temp is the last text handed to submitFeedback.
	 */
	private String content = null;
	private String temp  = null;
	/**
	 * Set only by a successful response, and reset when changed text is submitted again.
	 */
	private boolean submited = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_feedback);
		topView = (TopView) findViewById(R.id.topview);
		ThemeUtil.applyTopView(self,topView);
		topView.setBacktTitle(R.string.feedback_title);
		topView.setBaseActivity(self);
		topView.setRightButtomsVisibility(View.GONE);
		initViews();
		applySkin();
		maskView = new View(this);
		maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
		StatusBarUtil.applyMask(this,maskView,false);
	}
	
	@Override
	protected void applySkin() {
		super.applySkin();
		
		topView.setSkin(SkinHelper.getTopBackground(self), SkinHelper.getTopTextColor(self));
		
		//换肤
		findViewById(R.id.submit).setBackgroundDrawable(SkinHelper.getButtonBackground(self));
		
	}
	@Override
	protected void applyNightMode() {
		super.applyNightMode();
		StatusBarUtil.applyMask(this,maskView,true);
	}
	
	/**
	 * 初始化控件
	 */
	public void initViews()
	{
		option1 = (TextView)findViewById(R.id.point_1);
		option2 = (TextView)findViewById(R.id.point_2);
		option3 = (TextView)findViewById(R.id.point_3);
		option4 = (TextView)findViewById(R.id.point_4);
		option5 = (TextView)findViewById(R.id.point_5);
		option6 = (TextView)findViewById(R.id.point_6);
		option7 = (TextView)findViewById(R.id.point_7);
		option8 = (TextView)findViewById(R.id.point_8);
		option9 = (TextView)findViewById(R.id.point_9);
		option1.setOnClickListener(this);
		option2.setOnClickListener(this);
		option3.setOnClickListener(this);
		option4.setOnClickListener(this);
		option5.setOnClickListener(this);
		option6.setOnClickListener(this);
		option7.setOnClickListener(this);
		option8.setOnClickListener(this);
		option9.setOnClickListener(this);
		
		opinionInput = (EditText)findViewById(R.id.opinion_content);
		contactInput = (EditText) findViewById(R.id.contact);
		
		problemSummaryLink = (TextView)findViewById(R.id.problem_summary);
		problemSummaryLink.setOnClickListener(this);
		submitButton = (Button)findViewById(R.id.submit);
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) 
	{
		switch(view.getId())
		{
		case R.id.problem_summary:
			//问题汇总
			Intent intent = new Intent();
			intent.setClass(this, RechargeActivity.class);
			intent.putExtra(RechargeActivity.EXTRA_URL, "https://pay.example/front/webApp/help/index.html");
			startActivity(intent);
			break;
		// All nine option ids go through toggleOption.
		case R.id.point_1:
			toggleOption((TextView)view);
			break;
		case R.id.point_2:
			toggleOption((TextView)view);
			break;
		case R.id.point_3:
			toggleOption((TextView)view);
			break;
		case R.id.point_4:
			toggleOption((TextView)view);
			break;
		case R.id.point_5:
			toggleOption((TextView)view);
			break;
		case R.id.point_6:
			toggleOption((TextView)view);
			break;
		case R.id.point_7:
			toggleOption((TextView)view);
			break;
		case R.id.point_8:
			toggleOption((TextView)view);
			break;
		case R.id.point_9:
			toggleOption((TextView)view);
			break;
		case R.id.submit:
			if (submited == false) {
				// A null result means validation failed and its toast is already shown, so nothing
				// is sent.
				content = buildFeedbackText();
				temp = content;
				if (content != null) {
					// The button stays disabled and greyed until one of the request callbacks
					// restores it.
					submitButton.setClickable(false);
					submitButton.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.mb_pop_button_right_unsel));
					submitFeedback();
				}
			} else {
				content = buildFeedbackText();
				if (content == null) {
					// Validation failed; its warning has been shown.
				} else if (content.equals(temp)) {
					ToastUtil.show(this, R.string.feedback_error_tips_4);
				} else {
					temp = content;
					submited = false;
					submitButton.setClickable(false);
					submitButton.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.mb_pop_button_right_unsel));
					submitFeedback();
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 描述：改变选项选定或者未选的状态
	 */
	private void toggleOption(TextView view)
	{
		// The option is identified by its trimmed label, so two options with the same label would
		// share one entry.
		String title = view.getText().toString().trim();
		if (selectedTitles.contains(title)) {
			view.setSelected(false);
			selectedTitles.remove(title);
		} else {
			view.setSelected(true);
			selectedTitles.add(title);
		}

	}

	@Override
	public int getPageId() {
		return 4025;
	}
	
	/**
	 * 提交问题反馈
	 */
	private void submitFeedback() {
		// When content is null no request is sent, but the keyboard is still hidden.
		if (content != null) {
			ProtocolRequest request = new ProtocolRequest(4025);
			try {
				// If encoding throws, the request goes out without "cont". UTF-8 support is
				// required of every Java platform, though.
				request.addParam("cont", URLEncoder.encode(content,
						"utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			request.setCacheEnabled(false);
			request.setListener(new RequestListener() {

				@Override
				public void onError(ProtocolRequest p) {
					// Every callback touches views only inside runOnUiThread.
					self.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							ToastUtil.show(FeedBackActivity.this,R.string.feedback_net_error);
							// Failure re-enables the button and restores its skinned background,
							// so the user can retry.
							submitButton.setClickable(true);
							submitButton.setBackgroundDrawable(SkinHelper.getButtonBackground(self));
						}
					});
				}

				@Override
				public void onResponse(ProtocolRequest p, Control control) {
					self.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							submitButton.setClickable(true);
							submitButton.setBackgroundDrawable(SkinHelper.getButtonBackground(self));
							// Any other control type, or an offsetX other than 1, leaves the
							// screen open with the button re-enabled and no message.
							if ((30001) == control.getType()) {
								ToastMessage msg = (ToastMessage) control;
								if (msg.getOffsetX() == 1) {
									submited = true;
									ToastUtil.show(FeedBackActivity.this,msg.getText());
									finish();
								}
							}
						}
					});
				}

				@Override
				public void onFinish(ProtocolRequest p) {
					
				}
				
				@Override
				public boolean isCanceled() {
					return false;
				}

				@Override
				public void onNetworkError(ProtocolRequest p) {
					self.runOnUiThread(new Runnable()
					{
						@Override
						public void run() {
							ToastUtil.show(FeedBackActivity.this,R.string.feedback_net_error);
							submitButton.setClickable(true);
							submitButton.setBackgroundDrawable(SkinHelper.getButtonBackground(self));
						}
					});
				}
			}, true);
			request.send();
		}
		InputUtil.hideSoftInput(this);
	}

	/**
	 * 
	* 描述：将用户填写的信息组织成文本
	 */
	private String buildFeedbackText() {
		String input = opinionInput.getText().toString().trim();
		String contact = contactInput.getText().toString().trim();
		if (input == null || input.equals("")) {
			ToastUtil.show(this, R.string.feedback_error_tips_1);
			return null;
		}
		// After trimming, the opinion needs at least 7 characters: "abcdef" is rejected and
		// "abcdefg" passes.
		if (input.length() <= 6) {
			ToastUtil.show(this, R.string.feedback_error_tips_5);
			return null;
		}
		if (contact == null || contact.equals("") || !isValidContact(contact)) {
			ToastUtil.show(this, R.string.feedback_error_tips_2);
			return null;
		}
		StringBuffer text = new StringBuffer();
		// With A and B selected, input "hi there!" and contact "12345", the result is "mTitle:A#B
		// mContent:hi there! mContact:12345". With nothing selected, the text starts with "
		// mContent:".
		if (selectedTitles != null && selectedTitles.size() > 0) {
			text.append("mTitle:");
			for (String title : selectedTitles) {
				text.append(title);
				// indexOf returns the first match, and toggleOption keeps labels unique, so only
				// the last label has no "#" after it.
				if (selectedTitles.indexOf(title) != (selectedTitles.size() - 1)) {
					text.append("#");
				}
			}
		}
		text.append(" mContent:");
		String formatInput = formatContent(input);
		text.append(formatInput);
		text.append(" mContact:");
		text.append(contact);
		return text.toString();
	}
	
	
	/**
	 * 
	* 描述：对文本内容进行过滤
	 */
	private String formatContent(String input){
		//过滤标签
		if (input.contains("#")) {
			// The separators and marker words in user text become commas, so the text cannot
			// imitate the report's structure; "a#mContact b" becomes "a,, b".
			input = input.replaceAll("#", ",");
		}
		if (input.contains("mTitle")) {
			input = input.replaceAll("mTitle",",");
		}
		if (input.contains("mContent")) {
			input = input.replaceAll("mContent",",");
		}
		if (input.contains("mContact")) {
			input = input.replaceAll("mContact",",");
		}
		return input;
	}

	private boolean isValidContact(String contact) {
		// A contact passes if it is shorter than 11 characters and StringUtil.isNumeric accepts
		// it, or if it passes StringUtil's phone-number or email check.
		return (contact.length() < 11 && StringUtil.isNumeric(contact)) 
				|| StringUtil.isPhoneNumber(contact)||
				StringUtil.isEmail(contact);
	}
}
