/*
 * Shows the signed-in user's account page, with profile, balances, VIP state, reading statistics,
 * and many entries that open other screens. The constructor inflates and attaches the layout, then
 * initViews binds every widget, routes every click to onClick and creates the sign-in presenter.
 * Each onResume calls refreshAccount, which asks the presenter and the user manager for fresh
 * data. Results come back through the view callbacks showUserInfo and showResult, which redraw the
 * widgets. Dialogs that use this fragment as their callback report button presses to
 * onDialogClick, which branches on the dialog id.
 */
package jb.activity.mbook.ui.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.BaseActivity;
import com.norrobex.consumerecord.BookConsumeRecordActivity;
import com.norrobex.fragment.BaseFragment;
import com.norrobex.fragment.BookFragmentActivity;
import com.norrobex.guide.GuideDialog;
import com.norrobex.help.HelpAboutActivity;
import com.norrobex.help.HelpActivity;
import com.norrobex.monthly.PersonalMonthlyListActivity;
import com.norrobex.msgcenter.BookMsgCenterActivity;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.prefs.FirstLaunchGuide;
import com.norrobex.protocol.ProtocolRouter;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.dataControl.ReadStatistics;
import com.norrobex.protocol.data.LinkInfo;
import com.norrobex.protocol.data.UserInfo;
import com.norrobex.recharge.RechargeActivity;
import com.norrobex.rechargerecord.BookRechargeRecordActivity;
import com.norrobex.sign.SignActivity;
import com.norrobex.stats.Analytics;
import com.norrobex.user.EditUserInfoActivity;
import com.norrobex.user2.UserInfoManager;
import com.norrobex.util2.IntentUtils;
import com.norrobex.view.CircularImage;
import com.norrobex.view.TopView;
import com.norrobex.view.dialog.ChangePasswordDialog;
import com.norrobex.view.dialog.DialogCallback;
import com.stats.event.EventAgent;

import java.util.ArrayList;

import jb.activity.mbook.R;
import jb.activity.mbook.bag.misc.EmptyMarkerB;
import jb.activity.mbook.bag.misc.FlagHolder;
import jb.activity.mbook.business.bookcoupons.BookCouponsRecordActivity;
import jb.activity.mbook.business.login.UserLoginActivity;
import jb.activity.mbook.business.setting.feedback.FeedBackActivity;
import jb.activity.mbook.business.setting.skin.SkinHelper;
import jb.activity.mbook.cache.RxBus;
import jb.activity.mbook.mvp.SignInContract;
import jb.activity.mbook.mvp.SignInPresenterImpl;
import jb.activity.mbook.ui.activity.MyReadExperienceActivity;
import jb.activity.mbook.utils.AppUtils;

/**
 * Account tab page. It acts as the view side of the sign-in contract and as the callback for its
 * own dialogs, so presenter results and dialog clicks both come back into this class.
 */
public class AccountFragment extends BaseFragment<SignInContract.SignInContractPresenter> implements
		View.OnClickListener, DialogCallback,SignInContract.SignInContractView {
	private TopView topView;
	private TextView openVipServiceText;
	private TextView displayNameText;
	private TextView ggNameText;
	private TextView rechargeAndSendText;

	private ImageView vipIcon;
	private ImageView renewSwitcher;
	private ImageView rechargeTipIcon;

	private CircularImage avatar;
	private TextView renewStateText;
	private TextView statDurationTodayText;
	private TextView statDurationTotalText;
	private TextView statBookTotalText;
	private TextView readDurationText;
	private TextView qqServiceText;
	private TextView vipTipText;
	private TextView rechargeTipText;
	private View vipDotView;

	private RelativeLayout rechargeLayout;
	private RelativeLayout signLayout;
	private RelativeLayout vipLayout;
	private RelativeLayout orderLayout;
	private RelativeLayout couponLayout;
	private RelativeLayout consumeRecordLayout;
	private RelativeLayout rechargeSendLayout;
	private RelativeLayout consumeRenewLayout;
	private RelativeLayout feedbackLayout;
	private RelativeLayout aboutUsLayout;

	/**
	 * Shared event bus. Posts happen only when it reports subscribers, so nothing is sent while no
	 * one listens.
	 */
	private RxBus eventBus;

	/**
	 * Stays true until the first showUserInfo call finishes, so the balance-change dialog cannot
	 * appear on the first load.
	 */
	private boolean firstLoad = true;
	/**
	 * Holds the balance from the previous showUserInfo call, starting at 0. A later call compares
	 * against it to detect a change.
	 */
	private int lastUserFlag = 0;
	/**
	 * Lets the not-logged-in toast appear at most once per fragment instance. It is cleared the
	 * first time the toast is shown.
	 */
	private boolean unloginTipShown = true;

	/**
	 * Last user info delivered by the presenter, or null when none was delivered. Most click
	 * branches check it to decide between opening a screen and doing nothing or sending the user
	 * to login.
	 */
	private UserInfo userInfo;

	public AccountFragment(BaseActivity activity, ViewGroup group) {
		super(activity, group);
		// The view is assigned to rootView and added to the container before initViews runs,
		// because initViews looks up every child through findView.
		rootView = createView(activity);
		group.addView(rootView);
		initViews();

	}

	@Override
	public void onShow() {
		super.onShow();
		// The pending flag is cleared right after the guide is shown, so later onShow calls skip
		// it.
		if (FirstLaunchGuide.getInstance().isAccountGuidePending()) {
			GuideDialog.createAccountGuide(activity).show();
			FirstLaunchGuide.getInstance().setAccountGuidePending(false);
		}
	}

	@Override
	protected View createView(Activity activity) {
		super.createView(activity);
		// Inflates with no parent and without attaching. The constructor adds the result to the
		// container itself.
		return LayoutInflater.from(activity).inflate(R.layout.layout_book_user_account, null, false);
	}

	private void initViews() {
		topView = (TopView) findView(R.id.topview);

		openVipServiceText = (TextView) findView(R.id.tv_open_vip_service);
		displayNameText = (TextView) findView(R.id.tv_displayName);
		ggNameText = (TextView) findView(R.id.tv_gg_name);
		rechargeAndSendText = (TextView) findView(R.id.tv_recharge_and_send);

		vipIcon = (ImageView) findView(R.id.iv_user_vip);
		renewSwitcher = (ImageView) findView(R.id.iv_renew_switcher);
		rechargeTipIcon = (ImageView) findView(R.id.iv_recharge_tip);

		avatar = (CircularImage) findView(R.id.civ_user_avatar);
		renewStateText = (TextView) findView(R.id.tv_renew_state);
		statDurationTodayText = (TextView) findView(R.id.tv_stat_duration_today);
		statDurationTotalText = (TextView) findView(R.id.tv_stat_duration_total);
		statBookTotalText = (TextView) findView(R.id.tv_stat_book_total);
		readDurationText = (TextView) findView(R.id.tv_read_duration_for_g);
		qqServiceText = (TextView) findView(R.id.tv_qq_service);
		vipTipText = (TextView) findView(R.id.tv_vip_tip);
        rechargeTipText = (TextView) findView(R.id.tv_recharge_tip);
        vipDotView = findView(R.id.view_vip_dot);
		rechargeLayout = (RelativeLayout) findView(R.id.rl_recharge);
		signLayout = (RelativeLayout) findView(R.id.rl_sign);
		vipLayout = (RelativeLayout) findView(R.id.rl_vip);
		orderLayout = (RelativeLayout) findView(R.id.rl_order);
		couponLayout = (RelativeLayout) findView(R.id.rl_coupon);
		consumeRecordLayout = (RelativeLayout) findView(R.id.rl_consume_record);
		rechargeSendLayout = (RelativeLayout) findView(R.id.rl_recharge_send);
		consumeRenewLayout = (RelativeLayout) findView(R.id.rl_consume_renew);
		feedbackLayout = (RelativeLayout) findView(R.id.rl_feedback);
		aboutUsLayout = (RelativeLayout) findView(R.id.rl_about_us);

		findView(R.id.rl_experience).setOnClickListener(this);
		openVipServiceText.setOnClickListener(this);
		avatar.setOnClickListener(this);
		readDurationText.setOnClickListener(this);
		qqServiceText.setOnClickListener(this);
		rechargeLayout.setOnClickListener(this);
		signLayout.setOnClickListener(this);
		vipLayout.setOnClickListener(this);
		orderLayout.setOnClickListener(this);
		couponLayout.setOnClickListener(this);
		consumeRecordLayout.setOnClickListener(this);
		rechargeSendLayout.setOnClickListener(this);
		consumeRenewLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		aboutUsLayout.setOnClickListener(this);
		renewSwitcher.setOnClickListener(this);

		topView.setCenterTitle(R.string.mb_tab_bottom_view_5);
		topView.setCustom1Resource(R.drawable.ico_user_message);
		topView.setCustom2Resource(R.drawable.ico_user_setting);

		topView.getViewCustom1().setOnClickListener(this);
		topView.getViewCustom2().setOnClickListener(this);

		topView.setCenterTitleVisibility(View.VISIBLE);
		topView.setBaseActivity(activity);
		topView.setSearchVisibility(View.GONE);
		topView.setSelcetorVisibility(View.GONE);
		topView.getViewLeftCustom().setOnClickListener(this);

        eventBus = RxBus.getInstance();

		// The presenter instance is not kept in a field of this class. The later code reaches a
		// presenter through the inherited data field.
		new SignInPresenterImpl(this);

        // Fills the statistics rows from a freshly constructed ReadStatistics, so the rows show
        // those default values until showResult delivers real numbers.
        showStatistics(new ReadStatistics());
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshAccount();
	}

	/**
	 * An empty or null login name shows a one-time toast. Otherwise the user manager is asked to
	 * refresh for the current account id. Sign-in is requested only when login info exists and no
	 * sign info is held yet. The avatar and user-info loads run in both cases.
	 */
	public void refreshAccount() {
		if (AppConfig.loginUserName == null || AppConfig.loginUserName.length() <= 0) {
			if (unloginTipShown) {
				unloginTipShown = false;
				showToast(activity.getString(R.string.unlogin_tips));
			}
		} else {
			UserInfoManager.getInstance().requestRefresh(false, AppUtils.getAccountId(activity));
			if (AppConfig.hasNewMessage) {
			}
		}
		if (AppConfig.loginInfo != null && AppConfig.signInfo == null) {
			data.signIn();
		}
		data.loadAvatar(avatar);
		data.loadUserInfo();
	}

	@Override
	public int getPageId() {
		// The page id comes from the presenter's function id.
		return data.getFunId();
	}

	@Override
	public void onClick(View view) {
		// One Intent is built per click. Only the branches that start an activity fill it in.
		Intent intent = new Intent();
		switch (view.getId()) {
			case R.id.tv_open_vip_service:
				// With no user info loaded, this click does nothing.
				if (userInfo != null) {
					//跳转到充值页面
					EventAgent.onEvent(activity, "account_vip_access");
					intent.setClass(activity, RechargeActivity.class);

					intent.putExtra(RechargeActivity.EXTRA_URL, userInfo.getVipPageUrl());
					activity.startActivity(intent);
				}
				break;
			case R.id.civ_user_avatar://头像点击
				// Without user info, the avatar opens the login screen instead of the profile
				// editor.
				if (userInfo != null) {//跳转到用户信息界面
					intent.setClass(activity, EditUserInfoActivity.class);
					activity.startActivity(intent);
					Analytics.onEvent("account_face");
				} else {//跳转到登录页
					intent.setClass(activity, UserLoginActivity.class);
					activity.startActivity(intent);
				}

				break;
			case R.id.rl_experience://我的阅历
				if (userInfo != null) {
					intent.setClass(activity, MyReadExperienceActivity.class);
					activity.startActivity(intent);
					Analytics.onEvent("account_read_ex");
				} else {
					intent.setClass(activity, UserLoginActivity.class);
					activity.startActivity(intent);
				}

				break;
			case R.id.tv_read_duration_for_g://阅读时长兑G点
				//跳转到充值页面
				intent.setClass(activity, RechargeActivity.class);
				// Opens the recharge screen with a fixed page address, and does not require user
				// info.
				intent.putExtra(RechargeActivity.EXTRA_URL, "https://pay.example/front/webApp/activities/exchangebyread/index.html");
				activity.startActivity(intent);
				break;
			case R.id.tv_qq_service:
				// The tag holds the first customer-service link URL set by showUserInfo. If no
				// link was set, the tag is null and the click is ignored.
				if (view.getTag() != null) {
					String url = view.getTag().toString();
					ProtocolRouter.handleLink(activity, null, url, 0);
				}
				break;
			case R.id.rl_recharge:
				if (userInfo != null) {
					intent.setClass(activity, RechargeActivity.class);
					activity.startActivity(intent);
					Analytics.onEvent("account_charge");
				} else {
					// Without user info, shows a toast instead of opening recharge.
					showToast(activity.getString(R.string.controller_1));
				}
				break;
			case R.id.rl_sign:
				intent.setClass(activity, SignActivity.class);
				activity.startActivity(intent);
				Analytics.onEvent("account_sign");
				break;
			case R.id.rl_vip:
				if (userInfo != null) {
					//跳转到VIP会员
					EventAgent.onEvent(activity, "account_my_vip");
					intent.setClass(activity, RechargeActivity.class);
					intent.putExtra(RechargeActivity.EXTRA_URL, userInfo.getVipPageUrl());
					activity.startActivity(intent);
					// Passing true tells the presenter check that this came from a click. The
					// result then updates the dot and is broadcast.
					refreshVipDot(true);
				}
				break;
			case R.id.rl_order:
				intent.setClass(activity, PersonalMonthlyListActivity.class);
				activity.startActivity(intent);
				Analytics.onEvent("account_my_baoyue");
				break;
			case R.id.rl_coupon:
				//我的券列表页
				intent.setClass(activity, BookCouponsRecordActivity.class);
				activity.startActivity(intent);
				break;
			case R.id.rl_consume_record:
				intent.setClass(activity, BookConsumeRecordActivity.class);
				activity.startActivity(intent);
				Analytics.onEvent("account_consume_list");
				break;
			case R.id.rl_recharge_send:
				intent.setClass(activity, BookRechargeRecordActivity.class);
				activity.startActivity(intent);
				Analytics.onEvent("account_charge_list");
				break;
			case R.id.iv_renew_switcher:
				if (userInfo != null) {
					// Flips the server state. A value of 1 requests false, and any other value
					// requests true.
					if (userInfo.getIsAuto() == 1) {
						data.setAutoSignIn(false);
					} else {
						data.setAutoSignIn(true);
					}
				}
				break;
			case R.id.rl_feedback:
				intent.setClass(activity, FeedBackActivity.class);
				activity.startActivity(intent);
				Analytics.onEvent("about_feedback");
				break;
			case R.id.rl_about_us:
				intent.setClass(activity, HelpAboutActivity.class);
				activity.startActivity(intent);
				Analytics.onEvent("about_about");
				break;
			case R.id.fl_left_custom:
				// Posts a marker event, but only when the bus has subscribers.
				if (eventBus.hasSubscribers()) {
					eventBus.post(new EmptyMarkerB());
				}
				break;
			case R.id.fl_custom_1:
				// Clears the global new-message flag before opening the message center.
				AppConfig.hasNewMessage = false;
				intent.setClass(activity, BookMsgCenterActivity.class);
				activity.startActivity(intent);
				Analytics.onEvent("account_msg_cen");
				break;
			case R.id.fl_custom_2:
				intent.setClass(activity, HelpActivity.class);
				activity.startActivity(intent);
				Analytics.onEvent("bc_setting");
				break;
			default:
				break;
		}
	}

	@Override
	public void applyTheme() {
		super.applyTheme();
		// Re-skins the top bar with the current skin's background and text colour after the base
		// theme is applied.
		topView.setSkin(SkinHelper.getTopBackground(topView.getContext()), SkinHelper.getTopTextColor(topView.getContext()));
	}

    @Override
    public void showUserInfo(UserInfo sUserInfo)
    {
        // The field is updated before the null check, so a null argument also clears it and click
        // branches then treat the user as logged out.
        userInfo = sUserInfo;
        if (sUserInfo != null)
        {
            // 初始化月票自动续费标识
            updateRenewSwitch(sUserInfo.getIsAuto() != 0);

            if (sUserInfo.isNewUser())
            {
                // Only makes the recharge tip visible. Nothing in this method hides it again when
                // the user is no longer new.
                rechargeTipText.setVisibility(View.VISIBLE);
                rechargeTipIcon.setVisibility(View.VISIBLE);
            }

            if (sUserInfo.getIsVipUser() == 1)//判断VIP
            {
                openVipServiceText.setVisibility(View.GONE);
                vipIcon.setBackgroundResource(R.drawable.icon_vip_light);
                if(sUserInfo.getVipRedPoint() == 1){
                    // For a VIP user with the red-point flag set, the presenter check runs and
                    // posts a FlagHolder. The dot visibility it sets is then overwritten by the
                    // red-point check that follows.
                    refreshVipDot(false);
                }
            } else {
                openVipServiceText.setVisibility(View.VISIBLE);
                vipIcon.setBackgroundResource(R.drawable.icon_vip_dark);
            }

            // This check decides the final dot visibility from the red-point flag alone, for VIP
            // and non-VIP users alike.
            if(sUserInfo.getVipRedPoint() == 1){
                vipDotView.setVisibility(View.VISIBLE);
            } else {
                vipDotView.setVisibility(View.GONE);
            }

            vipTipText.setText(sUserInfo.getVipTipMsg());

            // The display name comes from the user manager's key rather than from the passed
            // object.
            displayNameText.setText(UserInfoManager.getInstance().getUserKey());
            displayNameText.setClickable(false);
            ggNameText.setText(activity.getString(R.string.string_gg_num_format, sUserInfo.getGg()));

            // 余额变化通知用户
            if (!firstLoad && sUserInfo.getBalance() != lastUserFlag
                    && AppConfig.password.equals("norrobex")) {
                ((BookFragmentActivity) activity).showDialog(new DialogCallback() {

                    @Override
                    public boolean onKey(DialogInterface arg0, int arg1,
                                         KeyEvent arg2) {
                        return false;
                    }

                    @Override
                    public void onCancel(DialogInterface arg0) {
                        if (arg0 != null) {
                            arg0.cancel();
                        }
                    }

                    @Override
                    public void onDialogClick(DialogInterface arg0, int arg1, int arg2,
                                               String arg3) {
                        // In this dialog the password change is on button 1. The -2023 dialog
                        // handled by onDialogClick uses button 2.
                        if (arg2 == 1) {
                            new ChangePasswordDialog(activity).show();
                        }
                        if (arg0 != null) {
                            arg0.cancel();
                        }
                    }

                    @Override
                    public Object getData(String arg0) {
                        return null;
                    }

                }, -2090, null, activity.getString(R.string.bookaccountfragment_16),
                        activity.getString(R.string.tip_title),
                        activity.getString(R.string.bookaccountfragment_17),
                        activity.getString(
                                R.string.bookaccountfragment_18),
                        "", "");
            }
            // Recorded after the comparison above, so the next call compares against this balance.
            // For example, a balance that moves from 100 to 80 triggers the dialog on that call,
            // and only a further change triggers it again.
            lastUserFlag = sUserInfo.getBalance();

            // Builds the recharge-and-gift line from the charge balance and the gift balance as
            // text.
            String rechargeSendStr = activity.getString(R.string.recharge_and_send, String.valueOf(sUserInfo.getChargeBalance()), String.valueOf(sUserInfo.getGiftBalance()));
            rechargeAndSendText.setText(rechargeSendStr);
            rechargeAndSendText.setVisibility(View.VISIBLE);



            // 联系客服，先只取第一个
            ArrayList<LinkInfo> linkList = (ArrayList<LinkInfo>) sUserInfo.getLinks();
            // Only the first link is shown. Its URL is kept in the view tag for onClick. A null or
            // empty list hides the service text.
            if (linkList != null && linkList.size() > 0) {
                qqServiceText.setVisibility(View.VISIBLE);
                LinkInfo linkInfo = linkList.get(0);
                qqServiceText.setText(linkInfo.getTitle());
                qqServiceText.setTag(linkInfo.getUrl());
            } else {
                qqServiceText.setVisibility(View.GONE);
            }

            // Loads the avatar again for the logged-in branch. The other branch shows the default
            // icon instead.
            data.loadAvatar(avatar);
        } else {
            // Logged-out state: shows a placeholder name, makes the name clickable, resets the
            // avatar, and hides the balance line with INVISIBLE so its space is kept.
            displayNameText.setText(activity.getResources()
                    .getString(R.string.bookaccountfragment_20));
            displayNameText.setClickable(true);
            avatar.setImageResource(R.drawable.mb_person_icon);
            rechargeAndSendText.setVisibility(View.INVISIBLE);
        }
        // Cleared after both branches, so even a null first delivery counts as the first load.
        firstLoad = false;
        // Runs after every delivery, but promptModifyAccount itself limits the popup to once.
        promptModifyAccount();
    }

	/**
	 * Each row is a format string with the number inserted. The code assumes the number starts at
	 * index 5. The number is coloured orange, and the characters right after it are grey: two for
	 * the durations, one for the book count.
	 */
	private void showStatistics(ReadStatistics statistics) {
		String durationTodayStr = String.valueOf(statistics.getTodayReadTime());
		String durationTotalStr = String.valueOf(statistics.getReadTime());
		String bookTotalStr = String.valueOf(statistics.getReadBook());

		String statDurationTodayFormat = activity.getString(R.string.statistics_duration_today_format, durationTodayStr);
		String statDurationTotalFormat = activity.getString(R.string.statistics_duration_total_format, durationTotalStr);
		String bookTotalFormat = activity.getString(R.string.statistics_book_total_format, bookTotalStr);

		SpannableStringBuilder sbTodayDuration = new SpannableStringBuilder(statDurationTodayFormat);
		// Worked example: a today-time of 12 gives the text "12", so orange covers indexes 5 to 7
		// and grey covers 7 to 9.
		sbTodayDuration.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.txt_orange)), 5, 5 + durationTodayStr.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sbTodayDuration.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.txt_gray_default)), 5 + durationTodayStr.length(), 5 + durationTodayStr.length() + 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		SpannableStringBuilder sbTotalDuration = new SpannableStringBuilder(statDurationTotalFormat);
		sbTotalDuration.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.txt_orange)), 5, 5 + durationTotalStr.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sbTotalDuration.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.txt_gray_default)), 5 + durationTotalStr.length(), 5 + durationTotalStr.length() + 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		SpannableStringBuilder sbTotalBook = new SpannableStringBuilder(bookTotalFormat);
		sbTotalBook.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.txt_orange)), 5, 5 + bookTotalStr.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Worked example: a book count of 3 gives orange over 5 to 6 and grey over 6 to 7, because
		// this row greys only one character.
		sbTotalBook.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.txt_gray_default)), 5 + bookTotalStr.length(), 5 + bookTotalStr.length() + 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		statDurationTodayText.setText(sbTodayDuration);
		statDurationTotalText.setText(sbTotalDuration);
		statBookTotalText.setText(sbTotalBook);
	}

    @Override
    public void onResponse(ProtocolRequest rs, final Control sc) {
        // Protocol responses are passed straight to the shared router with this activity.
        ProtocolRouter.handleResponse(activity, rs, sc);
    }

	@Override
	public void showResult(ReadStatistics statistics) {
		// A null result is ignored, so the rows keep their previous values.
		if (statistics != null) {
			showStatistics(statistics);
		}
	}

	/**
	 * Pops a dialog asking the user to modify the account, but only when both the login name and
	 * the password are non-empty and the global needModifyAccount flag is set.
	 */
	public void promptModifyAccount() {
		boolean willPopup = false;
		String user = AppConfig.loginUserName;
		String pass = AppConfig.password;

		if (user != null && pass != null && !user.equals("")
				&& !pass.equals("")) {
			willPopup = true;
		}

		if (willPopup && AppConfig.needModifyAccount) {
			String title = this.activity.getString(R.string.bookaccountfragment_1);
			// The message joins three resource strings with the current user name and password
			// placed between them.
			String message = this.activity.getString(R.string.bookaccountfragment_2)
					+ this.activity.getString(R.string.bookaccountfragment_3) + user
					+ this.activity.getString(R.string.bookaccountfragment_4) + pass;
			BookFragmentActivity act = (BookFragmentActivity) this.activity;
			// This fragment is the callback, so the button press arrives in onDialogClick under id
			// -2023.
			act.showDialog(this, -2023, null, message, title,
					act.getString(R.string.cancel),
					act.getString(R.string.pop_modify), null, null);
			// Clearing the flag keeps the popup from showing again on later showUserInfo calls.
			AppConfig.needModifyAccount = false;
		}
	}

	/**
	 * Chooses between two switch drawables from the auto flag. True picks the first drawable and
	 * false the second.
	 */
	private void updateRenewSwitch(boolean isAuto) {
		if (isAuto) {
			renewSwitcher.setImageResource(R.drawable.ico_switcher_unchecked);
		} else {
			renewSwitcher.setImageResource(R.drawable.ico_switcher_uncheck);
		}
	}

    private void refreshVipDot(boolean isClick){
	    // The presenter decides whether the dot should show. isClick is true from the VIP entry
	    // click and false from showUserInfo.
	    boolean show = data.checkSignIn(isClick);
        vipDotView.setVisibility(show ? View.VISIBLE : View.GONE);
        if(eventBus.hasSubscribers()){
            // The same flag is broadcast so subscribers can mirror the dot, and only when the bus
            // has subscribers.
            eventBus.post(new FlagHolder(show));
        }
     }

    /*********************** 弹框接口监听 ***********************/
    /** 按钮返回 */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning false leaves key handling to the dialog's default behaviour.
        return false;
    }

    /** 对话框右，下显示 */
    @Override
    public Object getData(String mess) {
        // No extra data is supplied to the dialogs.
        return null;
    }

    /** 对话框右，下点击响应 */
    @Override
    public void onDialogClick(DialogInterface dialog, int id, int capos, String message) {
        // Branches on the dialog id passed to showDialog, then on the pressed button. An id that
        // matches no branch only cancels the dialog.
        if (id == -2025) {

            if (capos == 1) {
                // Builds a request URL from the numeric code, sends it through the presenter, then
                // shows another dialog.
                String strDelete = IntentUtils.buildUrl(4493);
                data.sendRequest(strDelete);
                showDialog(69905);
            }
        } else if (id == -2023) {
            if (capos == 2) {
                // The account-modify dialog from promptModifyAccount uses button 2 for opening the
                // password change.
                new ChangePasswordDialog(activity).show();
            }
        } else if (id == -2042) {
            if (capos == 1) {
                // Button 1 of this dialog opens the login screen.
                Intent intent = new Intent(activity, UserLoginActivity.class);
                activity.startActivity(intent);
            }
        }
        // Every id, matched or not, ends with the dialog cancelled.
        dialog.cancel();
    }

    /** 对话框消失响应 */
    @Override
    public void onCancel(DialogInterface dialog) {

    }
}
