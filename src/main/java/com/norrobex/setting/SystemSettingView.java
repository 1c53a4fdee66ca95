/*
 * Inflates the basic system settings page and wires each row. The rows are an image download
 * choice shown in a SystemSettingChooseView popup, volume and status bar toggles, four page-turn
 * modes, a backlight bar in four-step mode, and a cancel-auto-renew button. Each change writes a
 * static field in AppConfig or ReaderSettings and persists it through FirstLaunchGuide. The cancel
 * button starts disabled and is enabled only when a status request reports it available; its own
 * request disables it again. Network callbacks switch to the UI thread with runOnUiThread, so the
 * context must be an Activity, and an ActivityHost for onResponse.
 */
package com.norrobex.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrobex.ActivityHost;
import com.norrobex.AppConfig;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestListener;
import com.norrobex.net.RequestManager;
import com.norrobex.prefs.FirstLaunchGuide;
import com.norrobex.stats.Analytics;
import com.norrobex.protocol.ProtocolRouter;
import com.norrobex.protocol.ProtocolType;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.message.TextMessage;
import com.norrobex.util2.IntentUtils;
import com.jb.reader.config.ReaderSettings;

import java.util.ArrayList;

import jb.activity.mbook.R;

public class SystemSettingView extends RelativeLayout implements
		View.OnClickListener, RequestListener, SystemSettingChooseView.OnHandleTouchUpListener {
	private SystemSettingChooseView chooseView;
	private TextView downloadText;
	private ArrayList<String> options;
	/**
	 * Index into options of the current image download choice: 0, or options.size() - 1 for the
	 * second entry.
	 */
	public static int downloadMode = 0;
	private ImageView volumeSwitch, statusSwitch;

	private TextView flipScrollView;

	private TextView verticalScrollView;

	private TextView horizontalScrollView;

	private TextView noneScrollView;

	private M_ProgressBar backlightBar;

	public SystemSettingView(Context context, AttributeSet set) {
		super(context, set);

		initView();
	}

	protected void initView() {
		// Inflation comes first because every init step looks its views up with findViewById.
		inflate(getContext(), R.layout.mb_page_systemset_basic_new, this);
		initDownload();
		initVolume();
		initStatusBar();
		initScrollModes();
		initBacklight();

		// cancelAutoBuyAvailable is still false here, so the button starts disabled until
		// loadCancelAutoBuyState answers.
		setCancelAutoBuy(cancelAutoBuyAvailable);
		loadCancelAutoBuyState();
	}

	private boolean cancelAutoBuyAvailable = false;

	/**
	 * Enabling attaches this view as the click listener and uses the active text color; disabling
	 * removes the listener so taps do nothing.
	 */
	private void setCancelAutoBuy(boolean b) {
		TextView tvCancel = (TextView) findViewById(R.id.cancelAutoBuy);
		if (b) {
			tvCancel.setOnClickListener(this);
			tvCancel.setTextColor(getContext().getResources().getColor(
					R.color.system_text1));
		} else {
			tvCancel.setOnClickListener(null);
			tvCancel.setTextColor(getContext().getResources().getColor(
					R.color.system_text2));
		}
	}

	private void initBacklight() {
		backlightBar = (M_ProgressBar) findViewById(R.id.backlightPro);
		// The type must be set so the bar shows marks and snaps; the saved level becomes a drawn
		// position once the bar is laid out.
		backlightBar.setType(1);
		backlightBar.applySavedLevel(ReaderSettings.backlightLevel);

	}

	private void initScrollModes() {
		flipScrollView = (TextView) findViewById(R.id.flip_scroll);
		verticalScrollView = (TextView) findViewById(R.id.vertical_scroll);
		horizontalScrollView = (TextView) findViewById(R.id.horizontal_scroll);
		noneScrollView = (TextView) findViewById(R.id.scroll_none);
		// Shows the stored mode before the click listeners are attached.
		highlightScrollMode(ReaderSettings.scrollMode);
		flipScrollView.setOnClickListener(this);
		verticalScrollView.setOnClickListener(this);
		horizontalScrollView.setOnClickListener(this);
		noneScrollView.setOnClickListener(this);

	}

	private void initVolume() {
		volumeSwitch = (ImageView) findViewById(R.id.volume_setting_iv);
		// A true flag shows ico_switcher_unchecked and a false flag shows ico_switcher_uncheck;
		// onClick keeps the same mapping.
		if (AppConfig.volumeSetting) {
			volumeSwitch.setImageDrawable(getResources().getDrawable(
					R.drawable.ico_switcher_unchecked));
		} else {
			volumeSwitch.setImageDrawable(getResources().getDrawable(
					R.drawable.ico_switcher_uncheck));
		}
		volumeSwitch.setOnClickListener(this);
	}

	private void initStatusBar() {
		statusSwitch = (ImageView) findViewById(R.id.status_setting_iv);
		if (AppConfig.statusBarSetting) {
			statusSwitch.setImageDrawable(getResources().getDrawable(
					R.drawable.ico_switcher_unchecked));
		} else {
			statusSwitch.setImageDrawable(getResources().getDrawable(
					R.drawable.ico_switcher_uncheck));
		}
		statusSwitch.setOnClickListener(this);
	}

	protected void initDownload() {
		this.chooseView = (SystemSettingChooseView) this
				.findViewById(R.id.sysSettingChoose);
		this.chooseView.setOnHandleTouchUpListener(this);
		this.downloadText = (TextView) this
				.findViewById(R.id.img_download_setting_tv);

		this.options = new ArrayList<String>();
		options.add(getResources().getString(R.string.systemsettingview_1));
		options.add(getResources().getString(R.string.systemsettingview_2));
		// AppConfig.imageDownloadMode 0 selects the first option; any other value selects the
		// last.
		if (AppConfig.imageDownloadMode == 0)
			downloadMode = 0;
		else
			downloadMode = options.size() - 1;
		this.refreshDownloadText();
		this.downloadText.setOnClickListener(this);
	}

	private void refreshDownloadText() {
		StringBuffer sb = new StringBuffer();
		sb.append(getResources().getString(R.string.mb_page_systemset_basic_3));
		if (downloadMode == 0) {
			sb.append("\n");
			sb.append(options.get(0));
		} else {
			sb.append("\n");
			sb.append(options.get(options.size() - 1));
		}
		SpannableString ss = new SpannableString(sb.toString());
		// The spans assume the header is four characters. Range 0–4 gets 14 sp dark text, index 4
		// is the newline, and 5 to the end, the option, gets 11 sp lighter text.
		ss.setSpan(new AbsoluteSizeSpan(14, true), 0, 4,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new AbsoluteSizeSpan(11, true), 5, sb.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF333333")), 0,
				4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), 5,
				sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		downloadText.setText(ss);
	}

	private void highlightScrollMode(int mode) {
		// Modes 0–3 are flip, vertical, horizontal and none. Exactly one view gets the selected
		// style, and any other mode changes nothing.
		switch (mode) {
		case 0:
			setNormalStyle(verticalScrollView);
			setNormalStyle(horizontalScrollView);
			setNormalStyle(noneScrollView);
			setSelectedStyle(flipScrollView);
			break;
		case 1:
			setNormalStyle(flipScrollView);
			setNormalStyle(horizontalScrollView);
			setNormalStyle(noneScrollView);
			setSelectedStyle(verticalScrollView);
			break;
		case 2:
			setNormalStyle(flipScrollView);
			setNormalStyle(verticalScrollView);
			setNormalStyle(noneScrollView);
			setSelectedStyle(horizontalScrollView);
			break;
		case 3:
			setNormalStyle(flipScrollView);
			setNormalStyle(verticalScrollView);
			setNormalStyle(horizontalScrollView);
			setSelectedStyle(noneScrollView);
			break;
		}
	}

	private void setNormalStyle(TextView tv) {
		tv.setTextColor(Color.parseColor("#ff333333"));
		// Passing null as the right drawable removes the check mark set by setSelectedStyle.
		Drawable drawable = null;
		tv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
	}

	private void setSelectedStyle(TextView tv) {
		tv.setTextColor(Color.parseColor("#ff099cf0"));
		Drawable drawable = getResources().getDrawable(
				R.drawable.systemsettng_sel);
		tv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
	}

	private void applyPageMode() {
		// Re-applies the value just stored in AppConfig.pageMode, persists it, and broadcasts so
		// that receivers of that action can react to the new mode.
		AppConfig.setPageMode(AppConfig.pageMode);
		FirstLaunchGuide.getInstance().savePageMode(AppConfig.pageMode);
		getContext().sendBroadcast(
				new Intent("broadcast_pagemode_change"));
	}

	/**
	 * Returns true only when it hid a visible chooser, which lets the caller consume the key.
	 */
	public boolean dismissChooser() {
		if (chooseView.getVisibility() == View.VISIBLE) {
			chooseView.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	@Override
	public void onHandleTouchUp(View view) {

		// The tapped item's tag is matched by text against options; chooser mode 2 is the one
		// onClick sets for the download list. Index 0 stores download mode 0, and any other index
		// stores mode 1.
		if (null != view.getTag()) {
			String selectedItem = view.getTag().toString();

			if (2 == chooseView.mode) {
				for (int i = 0; i < options.size(); i++) {
					if (selectedItem.equals(options.get(i))) {
						if (i == 0) {
							Analytics.onEvent("setting_wifi_down_img");
							AppConfig.imageDownloadMode = 0;
							FirstLaunchGuide.getInstance().saveImageDownloadMode(AppConfig.imageDownloadMode);
							downloadMode = 0;
						} else {
							Analytics.onEvent("setting_all_down_img");
							AppConfig.imageDownloadMode = 1;
							FirstLaunchGuide.getInstance().saveImageDownloadMode(AppConfig.imageDownloadMode);
							downloadMode = options.size() - 1;
						}
						refreshDownloadText();
						break;
					}
				}
			}
		}
		// The chooser is hidden on every touch-up, even when the tag is null or matches no option.
		this.chooseView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.flip_scroll) {
			highlightScrollMode(0);
			AppConfig.pageMode = "仿真翻页";
			applyPageMode();
			Analytics.onEvent("setting_page_3d");
		} else if (id == R.id.vertical_scroll) {
			highlightScrollMode(1);
			AppConfig.pageMode = "上下滑屏";
			applyPageMode();
			Analytics.onEvent("setting_page_vertical");
		} else if (id == R.id.horizontal_scroll) {
			highlightScrollMode(2);
			AppConfig.pageMode = "水平滑屏";
			applyPageMode();
			Analytics.onEvent("setting_page_horizontal");
		} else if (id == R.id.scroll_none) {
			highlightScrollMode(3);
			AppConfig.pageMode = "无翻页效果";
			applyPageMode();
		} else if (id == R.id.img_download_setting_tv) {
			// Rebuilds the list each time so the current downloadMode is the checked item, then
			// shows the chooser.
			chooseView.mode = 2;
			chooseView.clearItems();
			chooseView.prepareList();
			chooseView.setTitleText(getResources().getString(
					R.string.systemsettingview_5));
			for (int i = 0; i < this.options.size(); i++) {
				if (downloadMode == i) {
					chooseView.addItem(this.options.get(i), true);
				} else {
					chooseView.addItem(this.options.get(i), false);
				}
			}
			this.chooseView.setVisibility(View.VISIBLE);
		} else if (id == R.id.volume_setting_iv) {
			// Flips the flag, swaps the icon, and persists the new value after either branch.
			if (AppConfig.volumeSetting) {
				AppConfig.volumeSetting = false;
				volumeSwitch.setImageDrawable(getResources().getDrawable(
						R.drawable.ico_switcher_uncheck));
				Analytics.onEvent("setting_on_volume");
			} else {
				AppConfig.volumeSetting = true;
				volumeSwitch.setImageDrawable(getResources().getDrawable(
						R.drawable.ico_switcher_unchecked));
				Analytics.onEvent("setting_off_volume");
			}

			FirstLaunchGuide.getInstance().saveVolumeSetting(AppConfig.volumeSetting);
		} else if (id == R.id.status_setting_iv) {
			if (AppConfig.statusBarSetting) {
				AppConfig.statusBarSetting = false;
				statusSwitch.setImageDrawable(getResources().getDrawable(
						R.drawable.ico_switcher_uncheck));
				Analytics.onEvent("setting_on_status_bar");
			} else {
				AppConfig.statusBarSetting = true;
				statusSwitch.setImageDrawable(getResources().getDrawable(
						R.drawable.ico_switcher_unchecked));
				Analytics.onEvent("setting_off_status_bar");
			}
			FirstLaunchGuide.getInstance().saveStatusBarSetting(AppConfig.statusBarSetting);
		} else if (id == R.id.cancelAutoBuy) {
			String url = IntentUtils.setParam(
					IntentUtils.buildUrl(4023), "auto", "2");// 自动续订
			// Disabling before sending keeps repeated taps from sending more requests.
			// onNetworkError restores the known state, while onResponse leaves the button
			// disabled.
			setCancelAutoBuy(false);
			ProtocolRequest ir = new ProtocolRequest(url);
			ir.setListener(this);
			ir.send();
			Analytics.onEvent("account_cancel_renew");
		}
	}

	@Override
	public boolean isCanceled() {
		return false;
	}

	@Override
	public void onNetworkError(final ProtocolRequest request) {
		((Activity) getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only requests whose funid parses to 4493 or 4023 show the toast; the button
				// state is restored on every failure.
				int fun = IntentUtils.parseInt((Object) request.getParam("funid"), 0);
				if (fun == 4493 || fun == 4023) {
					Toast.makeText((Activity) getContext(),
							R.string.net_state_no_well, Toast.LENGTH_SHORT)
							.show();
				}
				setCancelAutoBuy(cancelAutoBuyAvailable);
			}
		});
	}

	@Override
	public void onError(ProtocolRequest request) {
		// Handled the same way as a network failure.
		onNetworkError(request);
	}

	@Override
	public void onResponse(final ProtocolRequest request, final Control control) {
		((Activity) getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// ProtocolRouter handles the reply, and the button stays disabled afterwards.
				ProtocolRouter.handleResponse((ActivityHost) getContext(),
						request, control);
				setCancelAutoBuy(false);
			}
		});
	}

	@Override
	public void onFinish(ProtocolRequest request) {
	}

	public void loadCancelAutoBuyState() {
		ProtocolRequest pr = new ProtocolRequest(4529);// 自动订阅状态
		// Unlike the cancel request, this one is handed to RequestManager rather than sent with
		// send(), and it has its own listener.
		pr.setProtocolType(ProtocolType.STATSICS);
		pr.setListener(new RequestListener() {
			@Override
			public void onError(ProtocolRequest request) {
			}

			@Override
			public void onResponse(ProtocolRequest request, Control control) {

				// Only a non-empty TextMessage is read. The substring test counts any text
				// containing "true" or the digit 1, and the flag is only ever set to true here.
				if (control == null || control instanceof TextMessage == false) {
					return;
				}
				String text = ((TextMessage) control).getText();
				if (text == null || text.length() == 0) {
					return;
				}
				if (text.contains("true") || text.contains("1")) {
					cancelAutoBuyAvailable = true;
				} else {
					return;
				}
			}

			@Override
			public void onNetworkError(ProtocolRequest request) {

			}

			@Override
			public void onFinish(ProtocolRequest request) {
				((Activity) getContext()).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setCancelAutoBuy(cancelAutoBuyAvailable);
					}
				});

			}

			@Override
			public boolean isCanceled() {
				return false;
			}
		});

		RequestManager.getInstance().addRequest(pr);
	}
}
