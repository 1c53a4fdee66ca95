package com.norrobex.slidemenu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrobex.ActivityHost;
import com.norrobex.AppConfig;
import com.norrobex.help.HelpAboutActivity;
import com.norrobex.help.HelpActivity;
import com.norrobex.msgcenter.BookMsgCenterActivity;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestListener;
import com.norrobex.prefs.FirstLaunchGuide;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.dataControl.MessageList;
import com.norrobex.protocol.control.dataControl.ReadStatistics;
import com.norrobex.protocol.data.Notice;
import com.norrobex.sign.SignActivity;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.feedback.FeedBackActivity;

/**
 * The shelf's slide menu: who is signed in and how long they read (the statistics the main screen
 * hands over), rows to messages, sign-in, settings, feedback, about and exit, each with a dot when
 * something new waits behind it, and the recommended-apps strip under them.
 *
 * Messages: refresh() asks for the first page of messages (request 4457); one whose id is not among
 * the ids the message centre stores as read ("msgisread") is new. The answer sets
 * AppConfig.hasNewMessage and is broadcast as "action_slidemeu_msg_change" (extra "isNew") for the
 * shelf's top bar. Sign-in: the sign-in screen stores the time of its last visit under
 * "slidemenu_sign_isclick" + channel id; the dot shows until that time is today's.
 */
public class BookShelfSlideMenuView extends BaseBookShelfSlideMenuView implements RequestListener {

	/** A newer version is known; the settings screen shows its update dot while this is set. */
	public static boolean showUpdatePoint = false;
	/** A newer version is known; the settings row shows its dot while this is set. */
	public static boolean hasNewVersion = false;

	protected final Activity activity;
	private final Handler handler = new Handler(Looper.getMainLooper());
	protected final SlideMenuAdapter adapter;
	private final TextView nameText;
	private final TextView statisticsText;
	private final ListView listView;
	private final SlideMenuAdapter.Row messageRow;
	private final SlideMenuAdapter.Row signRow;
	private final SlideMenuAdapter.Row settingRow;
	/** The recommended-apps strip; null in a menu without one. */
	protected BookShelfSlideMenuFreeGuLiItemView appStrip;
	private boolean stopped = true;

	public BookShelfSlideMenuView(Activity activity, AttributeSet attrs) {
		super(activity, attrs);
		this.activity = activity;
		LayoutInflater.from(activity).inflate(R.layout.mb_bookshelf_slidemenu, this, true);
		nameText = (TextView) findViewById(R.id.slidemenu_name);
		statisticsText = (TextView) findViewById(R.id.slidemenu_statistics);
		listView = (ListView) findViewById(R.id.slidemenu_list);

		adapter = new SlideMenuAdapter(activity);
		messageRow = new SlideMenuAdapter.Row(R.string.slidemenu_messages, open(BookMsgCenterActivity.class));
		signRow = new SlideMenuAdapter.Row(R.string.slidemenu_sign, open(SignActivity.class));
		settingRow = new SlideMenuAdapter.Row(R.string.slidemenu_settings, open(HelpActivity.class));
		adapter.addRow(messageRow);
		if (hasSignIn()) {
			adapter.addRow(signRow);
		}
		adapter.addRow(settingRow);
		adapter.addRow(new SlideMenuAdapter.Row(R.string.slidemenu_feedback, open(FeedBackActivity.class)));
		adapter.addRow(new SlideMenuAdapter.Row(R.string.slidemenu_about, open(HelpAboutActivity.class)));
		adapter.addRow(new SlideMenuAdapter.Row(R.string.slidemenu_exit, new Runnable() {
			@Override
			public void run() {
				if (BookShelfSlideMenuView.this.activity instanceof ActivityHost) {
					((ActivityHost) BookShelfSlideMenuView.this.activity).exitApp();
				} else {
					BookShelfSlideMenuView.this.activity.finish();
				}
			}
		}));
		if (hasAppStrip()) {
			appStrip = new BookShelfSlideMenuFreeGuLiItemView(activity, adapter);
			appStrip.setVisibility(View.GONE);
			listView.addFooterView(appStrip, null, false);
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < adapter.getCount()) {
					if (adapter.getItem(position) == messageRow) {
						AppConfig.hasNewMessage = false;
						adapter.setDot(messageRow, false);
					}
					adapter.onRowClick(position);
				}
			}
		});
		statisticsText.setVisibility(View.GONE);
		showName();
	}

	/** Whether the menu has the sign-in row. */
	protected boolean hasSignIn() {
		return true;
	}

	/** Whether the menu has the recommended-apps strip. */
	protected boolean hasAppStrip() {
		return true;
	}

	/** The name shown at the top: the signed-in user's, or null when nobody is signed in. */
	protected String getUserName() {
		if (AppConfig.nickName != null && AppConfig.nickName.length() > 0) {
			return AppConfig.nickName;
		}
		if (AppConfig.loginUserName != null && AppConfig.loginUserName.length() > 0) {
			return AppConfig.loginUserName;
		}
		return null;
	}

	private Runnable open(final Class<? extends Activity> screen) {
		return new Runnable() {
			@Override
			public void run() {
				activity.startActivity(new Intent(activity, screen));
			}
		};
	}

	private void showName() {
		String name = getUserName();
		nameText.setText(name != null ? name : activity.getString(R.string.slidemenu_not_logged_in));
	}

	@Override
	public void setStatisticsInfo(ReadStatistics readStatistics) {
		if (readStatistics == null) {
			return;
		}
		statisticsText.setText(activity.getString(R.string.slidemenu_statistics_format,
				readStatistics.getTodayReadTime(), readStatistics.getReadTime(), readStatistics.getReadBook()));
		statisticsText.setVisibility(View.VISIBLE);
	}

	@Override
	public void refresh() {
		showName();
		adapter.setDot(signRow, !isSignVisitedToday());
		adapter.setDot(settingRow, hasNewVersion);
		adapter.setDot(messageRow, AppConfig.hasNewMessage);
		ProtocolRequest request = new ProtocolRequest(4457);
		request.addParam("pn", "1");
		request.setListener(this);
		request.send();
	}

	private boolean isSignVisitedToday() {
		String visit = FirstLaunchGuide.getInstance().getString("slidemenu_sign_isclick" + AppConfig.getChannelId(), "");
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		return visit != null && visit.startsWith(today);
	}

	@Override
	public void onStart() {
		stopped = false;
		refresh();
		if (appStrip != null) {
			appStrip.loadRecommend();
		}
	}

	@Override
	public void onStop() {
		stopped = true;
	}

	@Override
	public void loadIcons() {
		if (appStrip != null) {
			appStrip.loadIcons();
		}
	}

	@Override
	public void updateAllProgress() {
		if (appStrip != null) {
			appStrip.updateAllProgress();
		}
	}

	@Override
	public void setNewVersionTip(boolean showTip) {
		hasNewVersion = showTip;
		showUpdatePoint = showTip;
		adapter.setDot(settingRow, showTip);
	}

	@Override
	public void setDrawableDot(Drawable drawableDot) {
		if (appStrip != null) {
			appStrip.setDrawableDot(drawableDot);
		}
	}

	@Override
	public void setDotDrawable(Drawable drawable) {
		adapter.setDotDrawable(drawable);
	}

	@Override
	public void setDividerDrawable(Drawable drawable) {
		if (drawable == null) {
			return;
		}
		listView.setDivider(drawable);
		listView.setDividerHeight(1);
		if (appStrip != null) {
			appStrip.setDividerDrawable(drawable.getConstantState() != null
					? drawable.getConstantState().newDrawable() : drawable);
		}
	}

	// Messages (request 4457)

	@Override
	public boolean isCanceled() {
		return stopped;
	}

	@Override
	public void onResponse(ProtocolRequest request, Control control) {
		if (!(control instanceof MessageList)) {
			return;
		}
		List<Notice> messages = ((MessageList) control).getMessages();
		List<String> readIds = Arrays.asList(FirstLaunchGuide.getInstance().getString("msgisread", "").split(","));
		boolean hasNew = false;
		if (messages != null) {
			for (Notice notice : messages) {
				if (!readIds.contains(String.valueOf(notice.getMsgId()))) {
					hasNew = true;
					break;
				}
			}
		}
		final boolean isNew = hasNew;
		handler.post(new Runnable() {
			@Override
			public void run() {
				AppConfig.hasNewMessage = isNew;
				adapter.setDot(messageRow, isNew);
				Intent intent = new Intent("action_slidemeu_msg_change");
				intent.setPackage(activity.getPackageName());
				intent.putExtra("isNew", isNew);
				activity.sendBroadcast(intent);
			}
		});
	}

	@Override
	public void onNetworkError(ProtocolRequest request) {
	}

	@Override
	public void onError(ProtocolRequest request) {
	}

	@Override
	public void onFinish(ProtocolRequest request) {
	}
}
