/*
 * Keeps the app's GO account state in step with the account SDK and the app's server.
 * refreshAccount reads login state and gold on a worker thread under lock, then posts message 100
 * to messageHandler. The handler either fills accountInfo and the AppConfig ids and calls
 * requestAccountSync, or wipes them through clearAccount. Request 4524 either confirms the
 * account, possibly switching the stored user, or fails and queues the singleton so syncObservers
 * can rerun refreshAccount. Account changes are announced through AccountManager and the
 * action_ggnum_chg broadcast.
 */
package com.norrobex.goaccount;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.gau.go.account.AccountControl;
import com.gau.go.account.GOAccountPurchaseSDK;
import com.gau.go.account.b.n;
import com.gau.go.account.purchase.IGoldChangedObserver;
import com.norrobex.AppConfig;
import com.norrobex.net.RequestListener;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestManager;
import com.norrobex.account.AccountManager;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.message.LoginRequest;
import com.norrobex.user2.UserInfoHolder;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class GoAccountManager extends UserInfoHolder implements IGoldChangedObserver {
	/**
	 * Assigned only by the first getInstance call, before construction, because the constructor
	 * reads it; contexts passed later are ignored.
	 */
	private static Context appContext;
	private static GoAccountManager instance = null;
	private AccountControl accountControl;
	private AccountInfo accountInfo;
	private Object lock = new Object();
	/**
	 * onError is the only place that adds, and it adds only the singleton, so the set holds at
	 * most one entry; onResponse empties it.
	 */
	private Set<GoAccountManager> observers = new HashSet<GoAccountManager>();
	/**
	 * Counts refreshes started by syncObservers; only a server response resets it to zero.
	 */
	private int retryCount = 0;

	/**
	 * Built with no Looper argument, so messages run on the thread that created this manager. In
	 * that case arg2 other than 1 or 0 does nothing.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 100 :
					if (msg.arg2 == 1) {
						// clearAccount sets accountInfo to null, so it is recreated before being
						// filled.
						if (accountInfo == null) {
							accountInfo = new AccountInfo();
						}
						String displayName = String.valueOf(accountControl.getDisplaNickName());
						accountInfo.displayName = displayName;
						accountInfo.userId = accountControl.getUserId();
						accountInfo.goId = GOAccountPurchaseSDK.getGoId(appContext);
						accountInfo.gold = msg.arg1;
						AppConfig.goId = accountInfo.goId;
						AppConfig.goAccountId = accountInfo.userId;
						requestAccountSync();
					} else if (msg.arg2 == 0) {//未登录
						clearAccount();
					}
				break;
			}
		}
	};

	public static GoAccountManager getInstance(Context context) {
		if (instance == null) {
			appContext = context;
			instance = new GoAccountManager();
		}
		return instance;
	}

	public GoAccountManager() {
		accountControl = AccountControl.getInstance(appContext);
		accountInfo = new AccountInfo();
	}

	/**
	 * Each call starts a new thread; lock keeps two refreshes from calling the SDK at the same
	 * time. gold stays 0 unless logged in and n.c is true, when index 1 of getGoldAndScore is
	 * used: {7, 120} gives 120.
	 */
	public void refreshAccount() {
		new Thread(new Runnable() {
				@Override
				public void run() {
					synchronized (lock) {
						if (accountControl != null) {
							accountControl.reInitAccount();
							int gold = 0;
							if (accountControl.isLogin()) {// 登录时查查是否是国内
								if (n.c(appContext)) {
									int[] goldandscore = accountControl.getGoldAndScore();
									gold = goldandscore[1];
								} else {
									gold = 0;
								}
							} else {
								if (n.c(appContext)) {
								} else {
									gold = 0;
								}
							}
							
							boolean isLogin = accountControl.isLogin();

							Message msg = new Message();
							msg.what = 100;
							msg.obj = accountControl.getDisplayName();
							msg.arg1 = gold;
							msg.arg2 = (isLogin && n.c(appContext)) ? 1 : 0;// 已登录且为国内站点才视为有账号
							messageHandler.sendMessage(msg);
						}
					}
				}
			}).start();
	}

	/**
	 * Returns at once when no failure is queued or five retries are counted. With the singleton as
	 * the only entry, each call adds one, so a run of failures triggers at most five refreshes.
	 */
	public void syncObservers() {
		if (observers.size() <= 0 || retryCount >= 5) {
			return;
		}
		Iterator<GoAccountManager> it = observers.iterator();
		while (it.hasNext()) {
			GoAccountManager manager = it.next();
			retryCount++;
			manager.refreshAccount();
		}
	}

	/**
	 * userId goes through String.valueOf, so a null id is sent as the text "null".
	 */
	public void requestAccountSync() {
		ProtocolRequest request = new ProtocolRequest(4524);
		request.addParam("goaccount", String.valueOf(accountInfo.userId));
		request.addParam("goid", accountInfo.goId);
		request.setListener(new RequestListener() {
				@Override
				public boolean isCanceled() {
					return false;
				}

				@Override
				public void onFinish(ProtocolRequest request) {

				}

				@Override
				public void onError(ProtocolRequest request) {
					observers.add(instance);
					clearAccount();
				}

				@Override
				public void onResponse(ProtocolRequest request,Control control) {
					// Any response ends the retry cycle, even one with a null control.
					retryCount = 0;
					observers.clear();
					if (control!=null) {
						if(control instanceof LoginRequest){
							String oldGgnum=AppConfig.getUserId();
							LoginRequest lr = (LoginRequest)control;
							// Only a different user name rewrites the stored credentials and
							// announces the change; the same name just refreshes user info below.
							if (!oldGgnum.equals(lr.getUserName())) {
								//下面三个属性和用户有关，所以需要更新。
								AppConfig.setGgNum(lr.getUserName());
								AppConfig.userKey = lr.getPassword();
								AppConfig.loginUserName = lr.getUserName();
								AppConfig.userType = lr.isRememberPassword() ? 1 : 0;
								AccountManager.getInstance().onAccountChanged();
								broadcastGgnumChange(oldGgnum);		
							}
						}
						setUserInfo(accountInfo);
					}
				}

				@Override
				public void onNetworkError(ProtocolRequest request) {
					onError(request);
				}
			}, true);
		RequestManager.getInstance().addRequest(request);
	}

	public void openRecharge() {
		GOAccountPurchaseSDK.gotoRecharge(appContext, 0);
	}

	public void openAccountCenter() {
		GOAccountPurchaseSDK.gotoAccount(appContext, 1,String.valueOf(AppConfig.versionCode));
	}

	@Override
	public void onGoldChanged() {
		refreshAccount();
	}

	/**
	 * The old number is read before setGgNum clears it so the broadcast can carry it.
	 */
	private void clearAccount() {
		String oldGgnum=AppConfig.getUserId();
		accountInfo = null;
		AppConfig.goAccountId = 0L;
		AppConfig.goId = "";
		AppConfig.setGgNum("");
		userInfo = null;
		AccountManager.getInstance().onAccountChanged();
		broadcastGgnumChange(oldGgnum);
		notifyListeners();
	}

	private void broadcastGgnumChange(String oldGgnum){
		Intent intent = new Intent();
		intent.setAction("action_ggnum_chg");
		intent.putExtra("oldggnum", oldGgnum);
		appContext.sendBroadcast(intent);
	}
	
	/**
	 * Never returns null; after clearAccount it hands out a fresh empty AccountInfo without
	 * storing it.
	 */
	public AccountInfo getAccountInfo() {
		return accountInfo == null ? new AccountInfo() : accountInfo;
	}
}
