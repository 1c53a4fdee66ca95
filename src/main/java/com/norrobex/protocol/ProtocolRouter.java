package com.norrobex.protocol;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.norrobex.ActivityHost;
import com.norrobex.AppConfig;
import com.norrobex.activity.BookServerPageActivity;
import com.norrobex.appcenter.AppCenterActivity;
import com.norrobex.category.BookCategoryBookListActivity;
import com.norrobex.limitFree.LimitFreeActivity;
import com.norrobex.monthly.MonthlyListActivity;
import com.norrobex.msgcenter.BookMsgCenterActivity;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestListener;
import com.norrobex.net.RequestManager;
import com.norrobex.popup.OutxDialog;
import com.norrobex.popup.TipDialog;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.element.ButtonElement;
import com.norrobex.protocol.control.element.HyperlinkElement;
import com.norrobex.protocol.control.element.ImageElement;
import com.norrobex.protocol.control.element.InputElement;
import com.norrobex.protocol.control.element.TextElement;
import com.norrobex.protocol.control.message.CommonPage;
import com.norrobex.protocol.control.message.PopupPage;
import com.norrobex.protocol.control.message.ToastMessage;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.rank.BookRankActivity;
import com.norrobex.readpage.BookReadActivity;
import com.norrobex.recharge.RechargeActivity;
import com.norrobex.rechargerecord.BookRechargeRecordActivity;
import com.norrobex.recom.BookRecomActivity;
import com.norrobex.sign.SignActivity;
import com.norrobex.superbook.SuperBookActivity;
import com.norrobex.topic.BookTopicActivity;
import com.norrobex.topic.BookTopicItemActivity;
import com.norrobex.util2.DensityUtil;
import com.norrobex.util2.IntentUtils;
import com.norrobex.util2.InputUtil;
import com.norrobex.view.ProtocolView;
import com.norrobex.view.dialog.RechargeDialog;
import com.norrobex.webView.X5WebViewActivity;
import com.jb.login.QQLoginManager;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.ViewFactory.RecomViewFactory;
import jb.activity.mbook.bag.misc.EmptyMarkerA;
import jb.activity.mbook.business.login.UserLoginActivity;
import jb.activity.mbook.cache.RxBus;
import jb.activity.mbook.utils.ContextHelper;

public class ProtocolRouter {

	/**
	 * 创建协议模块
	 */
	public static ProtocolView createView(ActivityHost host, Control control) {
		ProtocolView view = null;
		if(control != null && host != null) {
			// 弹出充值对话框
			if(control.getType() == 30002) {
				PopupPage cPage = (PopupPage) control;
				if(cPage.getPopupStyle() == -2098) {
					if(!RechargeDialog.isDialogShowing()) {
						RechargeDialog rDialog = new RechargeDialog(host.getActivity(), cPage);
						rDialog.show();
					}
					return view;
				}
			}
			int type = control.getType();
			if((30003 == type) || (30002 == type)) {
				CommonPage page = (CommonPage) control;
				Activity activity = host.getActivity();
				// 1 为弹出框, -1 为通用页
				int pageType = (30002 == type) ? 1 : -1;
				int pageBorder = 10;
				Resources resources = activity.getResources();
				// 订购弹出框或通用页
				if(1 == pageType) {
					int pageWidth = resources.getDimensionPixelSize(R.dimen.popOutPaddingHorForProtcl) + resources.getDimensionPixelSize(R.dimen.popPaddingHor);
					page.pageType = (int) (DensityUtil.screenWidth - pageWidth * 2);
					page.pageWidth = (int) ((DensityUtil.screenHeight * 2) / 3);
					pageBorder = resources.getDimensionPixelSize(R.dimen.popPaddingHor);
				} else {
					int pageWidth = resources.getDimensionPixelSize(R.dimen.topview_height);
					page.pageType = (int) DensityUtil.screenWidth;
					page.pageWidth = (int) (DensityUtil.screenHeight - pageWidth);
				}

				applyStyle(page);
				if(!page.showBorder) {
					TextLayout textLayout = new TextLayout(page, (int) (10 * AppConfig.density), (int) (20 * AppConfig.density), pageBorder);
					textLayout.layoutItems();
					page.showBorder = true;
				}

				view = new ProtocolView(host, page);
			}
		}
		return view;
	}

	private static void applyStyle(CommonPage page) {
		if(!page.showTitle) {
			// 是否只初始化一次
			page.showTitle = true;

			if(-1 == page.getTimestamp()) {
				page.background = new ColorDrawable(0xFFFFFFFF);
			} else {
				page.background = new ColorDrawable((int) page.getTimestamp());
			}

			List<Control> items = page.getItems();
			int size = items.size();
			for (int i = 0; i < size; i++) {
				Control control = items.get(i);
				scaleComponent(control);
			}
		}
	}

	private static void scaleComponent(Control component) {
		int type = component.getType();
		boolean scale = false;
		if (AppConfig.density != 1.0f) {
			scale = true;
		}
		switch (type) {
			case 10001: {
				TextElement textElement = (TextElement) component;
				if (-1 == textElement.getFontSize()) {
					textElement.setFontSize(AppConfig.defaultFontSize);
				} else if (scale) {
					textElement.setFontSize((int) (textElement.getFontSize() * AppConfig.density));
				}
				if (-1 == textElement.getColor()) {
					textElement.setColor(0xFF000000);
				}
				break;
			}

			case 10002: {
				HyperlinkElement linkElement = (HyperlinkElement) component;
				if (-1 == linkElement.getFontSize()) {
					linkElement.setFontSize(AppConfig.defaultFontSize);
				} else if (scale) {
					linkElement.setFontSize((int) (linkElement.getFontSize() * AppConfig.density));
				}
				break;
			}

			case 10004:
			case 10007: {
				ButtonElement btnElement = (ButtonElement) component;
				btnElement.width = parseSize(scale, btnElement.getWidthValue(), (int) (DensityUtil.screenWidth - 2 * 10), true);
				btnElement.height = parseSize(scale, btnElement.getHeightValue(), (int) (DensityUtil.screenHeight), false);

				if (-1 == btnElement.getFontSize()) {
					btnElement.setFontSize(AppConfig.defaultFontSize);
				} else if (scale) {
					btnElement.setFontSize((int) (btnElement.getFontSize() * AppConfig.density));
				}
				break;
			}

			case 10003: {
				ImageElement imgElement = (ImageElement) component;
				imgElement.width = parseSize(scale, imgElement.getWidthText(), (int) (DensityUtil.screenWidth - 2 * 10), true);
				imgElement.height = parseSize(scale, imgElement.getHeightText(), (int) (DensityUtil.screenHeight), false);
				break;
			}

			case 10006: {
				InputElement inputElement = (InputElement) component;
				if (-1 == inputElement.getFontSize()) {
					inputElement.setFontSize(AppConfig.defaultFontSize);
				} else if (scale) {
					inputElement.setFontSize((int) (inputElement.getFontSize() * AppConfig.density));
				}
				break;
			}

			default: {
				break;
			}
		}
	}

	private static int parseSize(boolean scale, String field, int max, boolean bLinear) {
		int size;
		if (-1 != field.indexOf('%')) {
			size = Integer.parseInt(field.substring(0, field.length() - 1)) * max / 100;
		} else {
			size = Integer.parseInt(field);
			if (scale) {
				size *= AppConfig.density;
			}
			if (bLinear) {
				if (size > max) {
					size = max;
				}
			}
		}
		return size;
	}

	public static boolean handleLink(ActivityHost host, DialogInterface dialog, RequestListener listener,
	                                 String link, int nextFunId, String[] keys, String[] values) {
		boolean ret = false;
		final Activity activity = host.getActivity();
		if (link == null || link.length() == 0) {
			return ret;
		}
		boolean isLocal = (link.startsWith("local://"));
		int funId = IntentUtils.getInt(link, "funid");
		int rtype = IntentUtils.getInt(link, "rtype");
		if (rtype != 0) {
			String desc = IntentUtils.getParam(link, "desc");
			int bookid = IntentUtils.getInt(link, "id");
			if (bookid <= 0) {
				bookid = IntentUtils.getInt(link, "bookid");
			}
			String specname = IntentUtils.getParam(link, "specname");
			String pubtime = IntentUtils.getParam(link, "pubtime");
			String bookname = IntentUtils.getParam(link, "bookname");
			int number = IntentUtils.getInt(link, "number");
			String href = IntentUtils.getParam(link, "href");
			String name = IntentUtils.getParam(link, "name");
			String imgsrc = IntentUtils.getParam(link, "imgsrc");
			int statistic = IntentUtils.getInt(link, "st");
			int act_type = IntentUtils.getInt(link, "ty");
			int act_id1 = IntentUtils.getInt(link, "lid");
			int act_id2 = IntentUtils.getInt(link, "mid");
			RecInfo recInfo = new RecInfo();
			recInfo.setRType(rtype);
			recInfo.setId(bookid);
			recInfo.setSpecName(specname);
			recInfo.setPubTime(pubtime);
			recInfo.setNumber(number);
			recInfo.setBookName(bookname);
			recInfo.setDetail(desc);
			recInfo.setHref(href);
			recInfo.setName(name);
			recInfo.setImgSrc(imgsrc);
			recInfo.setJumpFunId(funId);
			recInfo.setState(statistic);
			recInfo.setTy(act_type);
			recInfo.setLid(act_id1);
			recInfo.setMid(act_id2);
			RecomViewFactory.getInstance().openRecInfo(activity, recInfo);
			return true;
		} else if (isLocal) {
			ret = handleLocalUrl(host, link);
			if (ret) {
				return ret;
			} else if (-3001 == funId) { // 结束当前页面
				if (((InputMethodManager) activity.getSystemService(
						Context.INPUT_METHOD_SERVICE)).isActive()) {
					InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null && activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
						imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
				if (dialog != null) {
					dialog.cancel();
				} else {
					activity.finish();
				}
				ret = true;
			} else if (-2050 == funId) { // 关闭程序
				host.exitApp();
				ret = true;
			}
		} else if (funId == 4022) {	//充值界面
			Intent intent = new Intent(activity, RechargeActivity.class);
			activity.startActivity(intent);
			ret = true;
		} else if (4495 == funId || funId == 4106) { //应用中心入口
			if(AppConfig.serverSettings != null && AppConfig.serverSettings.getAppCenterState() == 0) {
				Intent intent = new Intent(activity, AppCenterActivity.class);
				intent.putExtra("appCenter_funid", funId);
				activity.startActivity(intent);
			}
			ret = true;
		} else if(4006==funId){
			//打开话题详情页
			BookTopicItemActivity.start(activity, link);
			ret=true;
		} else if(4009 == funId){
			int bookid = IntentUtils.getInt(link, "bookid");
			if(bookid==0) bookid = IntentUtils.getInt(link, "id");
			String bookname = IntentUtils.getParam(link, "bookname");
			if(bookname==null||bookname.equals("")) bookname = IntentUtils.getParam(link, "name");
			BookReadActivity.start(activity, bookid, bookname);
			ret = true;
		} else if(funId == 4481) { // 包月列表页
			Intent monthlyIntent = new Intent(activity, MonthlyListActivity.class);
			activity.startActivity(monthlyIntent);
			ret = true;
		} else if (funId == 4485) { // 限免频道模块
            Intent intent = new Intent(activity, LimitFreeActivity.class);
            String detail = IntentUtils.getParam(link, "desc");
            String picSrc = IntentUtils.getParam(link, "imgsrc");
            intent.putExtra("extra_detail", detail);
            intent.putExtra("extra_picsrc", picSrc);
            activity.startActivity(intent);
            ret = true;
        } else if (funId == 4454) { // 免费超市频道模块
            Intent intent = new Intent(activity, SuperBookActivity.class);
            activity.startActivity(intent);
            ret = true;
        } else if (funId == 4631) { // 积分
            host.openPoints();
            ret = true;
        } else if (4012 == funId) {//阅读器
            host.openReader();
            ret = true;
        }else if (funId == 4005) { // 话题首页
            Intent intent = new Intent();
            intent.setClass(activity, BookTopicActivity.class);
            activity.startActivity(intent);
            ret = true;
        } else if (funId == 4565) { // 签到
            Intent intent = new Intent(activity, SignActivity.class);
            activity.startActivity(intent);
            ret = true;
        } else if (funId == 4516) { // 分类书单
        	Intent intent = new Intent(activity,BookCategoryBookListActivity.class);
            ArrayList<String> extras = new ArrayList<String>();
            extras.add(""+IntentUtils.getInt(link, "st"));
            extras.add(IntentUtils.getParam(link, "name"));
            extras.add(""+IntentUtils.getInt(link, "lid"));
            extras.add(""+IntentUtils.getInt(link, "mid"));
            String id = IntentUtils.getParam(link,"id");
            if(id==null)id="";
            extras.add(id);
            intent.putStringArrayListExtra("data", extras);
            activity.startActivity(intent);
            ret = true;
        }  else if (funId == 4014) {	// 充值记录
    		Intent intent = new Intent(activity, BookRechargeRecordActivity.class);
    		activity.startActivity(intent);
    		ret = true;
    	} else if (funId == 4457) {	// 消息中心
    		Intent intent = new Intent(activity, BookMsgCenterActivity.class);
    		activity.startActivity(intent);
    		ret = true;
    	} else if (funId == -2080) {// 通码充值
			String payCode = IntentUtils.getParam(link, "outx");
			Activity act = activity;
			Intent intent = new Intent(act, RechargeActivity.class);
			intent.putExtra(RechargeActivity.EXTRA_PAY_CODE, payCode);
			act.startActivity(intent);
			ret = true;
		} else if (funId == -2081) {// 通码充值2
			String payCode = IntentUtils.getParam(link, "outx");
			Activity act = activity;
			Intent intent = new Intent(act, X5WebViewActivity.class);
			intent.putExtra("type", 0);
			intent.putExtra("url", payCode);
			act.startActivity(intent);
			ret = true;
		} else if (4300 == funId) {
			// 推荐页
			Intent freeIntent = new Intent(activity, BookRecomActivity.class);
			freeIntent.putExtra("funid", 4300);
			freeIntent.putExtra("name", activity.getString(R.string.free));
			activity.startActivity(freeIntent);
			ret = true;
		} else if(funId == 4002) {
			activity.startActivity(new Intent(activity, BookRankActivity.class));
			ret = true;
		} else if(funId==4568) {		// 免费福利
			if(RxBus.getInstance().hasSubscribers()) {
				RxBus.getInstance().post(new EmptyMarkerA());
			} else {
				ContextHelper.openFreeBooks(activity);
			}
			ret = true;
		}

		if (ret) return ret;

		final ProtocolRequest request = new ProtocolRequest(link);
		if (keys != null && values != null && values.length == keys.length) {
			for (int i = 0; i < values.length; i++) {
				request.addParam(keys[i], values[i]);
			}
		}

		if (listener == null && activity != null) {
			activity.showDialog(69905);
		}
		request.setCacheEnabled(false);
		if (listener != null) {
			request.setListener(listener, true);
		} else {
			final Activity act = activity;
			final ActivityHost hst = host;
			RequestListener clickListener = new RequestListener() {

				@Override
				public boolean isCanceled() {
					return false;
				}

				@Override
				public void onNetworkError(ProtocolRequest request) {
					if (activity == null || activity.isFinishing()) {
						return;
					}
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(act, R.string.net_state_no_well, Toast.LENGTH_SHORT).show();
						}
					});
				}

				@Override
				public void onResponse(ProtocolRequest request, final Control control) {
					if (activity == null || activity.isFinishing()) {
						return;
					}
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							handleResponse(hst, request, control);
						}
					});
				}

				@Override
				public void onFinish(ProtocolRequest request) {
					if (activity == null || activity.isFinishing()) {
						return;
					}
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							hst.dismissModalDialog(69905);
						}
					});
				}

				@Override
				public void onError(ProtocolRequest request) {
					if (activity == null || activity.isFinishing()) {
						return;
					}
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(act, R.string.net_state_no_well, Toast.LENGTH_SHORT).show();
						}
					});
				}
			};
			request.setListener(clickListener, true);
		}
		RequestManager.getInstance().addRequest(request);
		ret = true;
		return ret;
	}

	public static void handleResponse(ActivityHost host, ProtocolRequest request,
		Control control) {
		int type = control.getType();
		if (30003 == type) {
			CommonPage page = (CommonPage) control;
			BookServerPageActivity.start(host.getActivity(),page,request.getProtocolId());
		} else if (30002 == type) {
			PopupPage page = (PopupPage) control;
			ProtocolView view = ProtocolRouter.createView(host, page);
			if (view != null) {
				host.showDialog(0, view, "",
						page.getTitle(), page.getLeftText(), page.getRightText(),
						page.getLeftAction(), page.getRightAction());
			}
		} else if (30001 == type) {
			ToastMessage toast = (ToastMessage) control;
			Toast.makeText(host.getActivity(), toast.getText(), toast.getDuration()).show();
		}
	}

	public static boolean handleLink(ActivityHost host, DialogInterface dialog, RequestListener listener,
		String link, int nextFunId) {
		return handleLink(host, dialog, listener, link, nextFunId, null, null);
	}

	public static boolean handleLink(ActivityHost host, DialogInterface dialog, String link, int nextFunId) {
		return handleLink(host, dialog, null, link, nextFunId, null, null);
	}

	/**
	 * 处理内部协议
	 */
	private static boolean handleLocalUrl(ActivityHost host, final String link) {
		boolean ret = false;
		final Activity activity = host.getActivity();
		int funid = 0;
		if (link.indexOf("funid") != -1) {
			String strFunId = IntentUtils.getParam(link, "funid");
			funid = Integer.parseInt(strFunId);
		}
		if (funid == -2080) {// 通码支付
			String payCode = IntentUtils.getParam(link, "outx");
			IntentUtils.openPayCode(activity, payCode);
			ret = true;
		} else if (funid == -2050) { // 退出
			try {
				String bForce = IntentUtils.getParam(link, "force");
				int force = Integer.parseInt(bForce);
				if (force == 0) { // 程序直接退出
					host.exitApp();
				} else if (force == 1) { // 强制杀掉程序进程
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			} catch (Exception e) {
				// 参数异常时仍视为已处理
			}
			ret = true;
		} else if (link.startsWith("local://sms")) {
			try {
				String phone = IntentUtils.getParam(link, "to");
				String smsContent = IntentUtils.getParam(link, "content");
				IntentUtils.sendSms(host, phone, smsContent, null);
			} catch (Exception e) {
				// 发送失败时仍视为已处理
			}
			ret = true;
		} else if (link.startsWith("local://tel")) {
			String phone = IntentUtils.getParam(link, "phone");
			if (InputUtil.hasPermission("android.permission.CALL_PHONE", activity)) {
				try {
					Uri uri = Uri.parse("tel:" + phone);
					Intent it = new Intent(Intent.ACTION_CALL, uri);
					activity.startActivity(it);
				} catch (Exception e) {
					e.printStackTrace();
					try {
						Toast.makeText(activity, activity.getResources().getString(R.string.exception),
								Toast.LENGTH_LONG).show();
						Uri uri = Uri.parse("tel:" + phone);
						Intent it = new Intent(Intent.ACTION_DIAL, uri);
						activity.startActivity(it);
					} catch (Exception e2) {
						Toast.makeText(activity, activity.getResources().getString(R.string.exception), Toast.LENGTH_LONG)
								.show();
					}
				}
			} else {
				String msgText = activity.getString(R.string.protocol_1) + phone;
				host.showDialog(-2082, null, msgText, activity.getString(R.string.tip_title),
						activity.getString(R.string.sure), null, null, null);
			}
			ret = true;
		} else if (funid == -2044 || funid == -2047) {
			if (!AppConfig.getUserId().equals("")) {
				host.refreshUserInfo();
			}
			ret = true;
		} else if (funid == -2060) { // 充值界面
			Intent intent = new Intent(activity, RechargeActivity.class);
			activity.startActivity(intent);
			ret = true;
		} else if (funid == -2031) { // 登录
			Intent intent = new Intent(activity, UserLoginActivity.class);
			activity.startActivity(intent);
			ret = true;
		} else if (funid == -88) { // 我的书架
			host.openBookShelf();
			ret = true;
		} else if (funid == -1189) { // 积分
			host.openPoints();
			ret = true;
		} else if(funid==4628) {//签到
    		host.openSignIn();
    		ret = true;
    	} else if (funid == 4007) {//我的话题
    		host.openMyTopics();
    		ret = true;
    	} else if (funid == -1190) {//菜单弹框
			String message = IntentUtils.getParam(link, "outx");
			String menus = IntentUtils.getParam(link, "alt");
			OutxDialog dialog = new OutxDialog(activity);
			dialog.setMessage(message);
			dialog.setMenus(menus);
			dialog.display();
			ret = true;
		} else if (funid == -1191) {	// 按触点坐标显示的提示框
			TipDialog tipDialog;
			String  text = IntentUtils.getParam(link , "msg");
			float x = IntentUtils.getFloatParam(link , "x" , 0.0f);
			float y1 = IntentUtils.getFloatParam(link , "y1" , 0.0f);
			float y2 = IntentUtils.getFloatParam(link , "y2" , 0.0f);
			int type = IntentUtils.getInt(link , "tipType" ,0);
			String url = URLDecoder.decode(IntentUtils.getParam(link,"outx"));
			tipDialog = new TipDialog(activity , x, y1, y2, text, type);
			tipDialog.setOutx(url);	
			tipDialog.display();
			ret = true;
		} else if (funid == -1200) {	// QQ分享功能
			String  url = IntentUtils.getParam(link , "outx");
			final int reqType = IntentUtils.getInt(link, "keytype", 1);
			String title = IntentUtils.getParam(link , "title");
			String summary = IntentUtils.getParam(link , "summary");
			String targetUrl = IntentUtils.getParam(link , "targeturl");
			String imgUrl = IntentUtils.getParam(link , "imageurl");
			String appName = IntentUtils.getParam(link , "appname");
			IntentUtils.getInt(link , "extint" , 1);
			final Bundle parmas = new Bundle();
			if(reqType == 1){
				parmas.putInt("req_type", 1);
				parmas.putString("title", title);
				parmas.putString("summary",summary);
				parmas.putString("targetUrl", targetUrl);
				parmas.putString("imageUrl", imgUrl);
				parmas.putString("appName", appName);
			} else if (reqType == 5) {
				parmas.putInt("req_type", 5);
				parmas.putString("appName", appName);
				parmas.putString("imageLocalUrl", imgUrl);
			} else if (reqType == 6) {
				parmas.putInt("req_type", 6);
				parmas.putString("title", title);
				parmas.putString("summary",summary);
				parmas.putString("imageUrl", imgUrl);
				parmas.putString("appName", appName);
			}
			QQLoginManager.getInstance().shareToQQ(host, parmas, url);
			ret = true;
		} else if (funid == -1201){	// QZone 分享
			String  url = IntentUtils.getParam(link , "outx");
			final int reqType = IntentUtils.getInt(link, "keytype", 1);
			String title = IntentUtils.getParam(link , "title");
			String summary = IntentUtils.getParam(link , "summary");
			String targetUrl = IntentUtils.getParam(link , "targeturl");
			String imgUrl = IntentUtils.getParam(link , "imageurl");
			IntentUtils.getParam(link , "appname");
			IntentUtils.getInt(link , "extint" , 1);
			final Bundle params = new Bundle();
			if(reqType == 1){
				ArrayList<String> urlList = new ArrayList<String>();
				urlList.add(imgUrl);
				params.putInt("req_type", 1);
				params.putString("title", title);
				params.putString("summary",summary);
				params.putString("targetUrl", targetUrl);
				params.putStringArrayList("imageUrl", urlList);
			}
			QQLoginManager.getInstance().shareToQzone(host, params, url);
			ret = true;
		}
		return ret;
	}

}
