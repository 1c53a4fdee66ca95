/*
 * Asks the server for version information with request 11 and reacts depending on whether the
 * check was manual or automatic. Depending on the response, it shows a toast, a short tip dialog
 * or a full update dialog, and broadcasts "action_version_update" saying whether a newer version
 * exists. Automatic checks are throttled by the stored date "verupdatetime" and the cycle
 * "verupdatecycle". They are also silenced by the "checkforupdate" flag, which the full dialog's
 * checkbox toggles and onDialogClick saves. Confirming the full dialog broadcasts
 * "action_slidemeu_update_app" with the download url. All user-facing work runs on the activity's
 * UI thread.
 */
package com.norrobex.update;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrobex.AppConfig;
import com.norrobex.ActivityHost;
import com.norrobex.net.RequestListener;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestManager;
import com.norrobex.prefs.FirstLaunchGuide;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.message.ResultMessage;
import com.norrobex.util2.IntentUtils;
import com.norrobex.util2.StringUtil;
import com.norrobex.view.dialog.DialogCallback;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jb.activity.mbook.R;

public class VersionUpdateChecker implements View.OnClickListener,RequestListener,DialogCallback
{
	/**
	 * Mirrors the dialog checkbox. It is loaded from "checkforupdate" when the full dialog is
	 * built and written back on any dialog click.
	 */
	private boolean checked = false;
	private ImageView checkIcon = null;
	private Activity activity = null;
	/**手动：true，自动：false*/
	private boolean manualCheck = false;
	/**
	 * Static, so it keeps the last state broadcast by any instance and can be read without a
	 * checker.
	 */
	public static boolean isNewVersion=false;
	public VersionUpdateChecker(ActivityHost activity,boolean manualCheck)
	{
		this.activity = activity.getActivity();
		this.manualCheck = manualCheck;
	}
	
	/**检测版本*/
	public void checkVersion()
	{
		if(!AppConfig.showVersionUpdate)
			return;
		
		// The request is sent unless the channel is "sgl" with server settings present and update
		// mode 1. That case only shows the versionmanager_1 toast. A manual check shows the
		// versionmanager_2 toast before sending; both branches use the same string.
		if(!AppConfig.getChannel().equals("sgl") || (AppConfig.serverSettings == null || AppConfig.serverSettings.getUpdateMode() != 1))
		{
			if(manualCheck)
				if(!AppConfig.getChannel().equals("sgl")){
					Toast.makeText(activity, activity.getString(R.string.versionmanager_2), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(activity, activity.getString(R.string.versionmanager_2), Toast.LENGTH_SHORT).show();
				}
			ProtocolRequest request = new ProtocolRequest(11);
			request.setListener(this,true);
			RequestManager.getInstance().addRequest(request);
		}
		else
		{
			Toast.makeText(activity, activity.getString(R.string.versionmanager_1), Toast.LENGTH_SHORT).show();
			return;
		}
	}
	
	/**
	 * 获取檢查版本提醒设置
	 */
	private boolean isCheckDue(){
		// On the first run this stores today's date and returns true. After that it returns true
		// only when more than "verupdatecycle" days (default 1) have passed: a date 3 days back
		// gives true, 1 day back gives false. A date that fails to parse leaves the result true.
		boolean checkDueFlag=true;
		String lastCheckDate=FirstLaunchGuide.getInstance().getString("verupdatetime","");
		if(lastCheckDate.equals("")){
			Calendar lastupdateCalendar=Calendar.getInstance();
			lastupdateCalendar.setTime(new Date());
			String formattime=new SimpleDateFormat("yyyy-MM-dd").format(lastupdateCalendar.getTime());
			FirstLaunchGuide.getInstance().putString("verupdatetime", formattime);
		}else{
			SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date oldtime=format.parse(lastCheckDate);
				Calendar oldCalendar=Calendar.getInstance();
				oldCalendar.setTime(oldtime);
				Calendar newCalendar=Calendar.getInstance();
				newCalendar.setTime(new Date());
			   int freeDay=daysBetween(oldCalendar, newCalendar);
			   int offsetDays=FirstLaunchGuide.getInstance().getInt("verupdatecycle", 1);
			   if(freeDay<=offsetDays){
				   checkDueFlag=false;
			   }else{
				   checkDueFlag=true;
			   }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return checkDueFlag;
	}
	/**
	 * 计算两个日期的相隔天数
	 * @param smdate 起始日期
	 * @param bdate 终止日期
	 * @return 相隔天数
	 */
	private int daysBetween(Calendar smdate,Calendar bdate){
		long time1 = smdate.getTimeInMillis();
		long time2 = bdate.getTimeInMillis();
		// Whole days are counted by truncating division. The stored date parses to midnight, so
		// yesterday's date at 10:00 today counts as 34 hours, which is 1 day. The absolute value
		// makes a stored future date count the same way.
		long between_days=(time2-time1)/(1000*3600*24);
		return Math.abs(Integer.parseInt(String.valueOf(between_days)));
	} 
	
	
	
	
	@Override
	public boolean isCanceled() {
		return false;
	}
	@Override
	public void onError(ProtocolRequest request) {
		activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Toast.makeText(activity, R.string.net_state_no_well,  Toast.LENGTH_SHORT).show();
			}
		});
	}
	@Override
	public void onNetworkError(ProtocolRequest request) {
		onError(request);
    }
	@Override
	public void onResponse(ProtocolRequest request, Control response) {
		// Only type 11 is handled, and it is cast to ResultMessage. The message title carries the
		// download url.
		if(response.getType()== 11)
        {
			ResultMessage msg = (ResultMessage)response;
			handleVersionResponse(msg.getCode(), msg.getDescription(), msg.getTitle());
       }
	}
	private void handleVersionResponse(final int code,String str,final String url){
		String tipDesc="";
		// When the description contains "sgl:", the text after the first marker (up to the next
		// marker, if any) becomes the tip HTML. Without a marker the tip is a default string
		// wrapped in a font tag.
		if(str.contains("sgl:")){
			String[] array = str.split("sgl:", -1);
			if(array[1]!=null){
				tipDesc = array[1];
			}
		}else{
			tipDesc = "<font color=\"#444444\" size=\"6\">"+activity.getString(R.string.versionmanager_3)+"</font>";
		}
		// Removing "sgl:" plus the tip leaves the update notes. For example,
		// "Fixes\nsgl:<b>New</b>" gives tip "<b>New</b>" and content "Fixes\n". Without a marker
		// the default tip is not in the text, so content is the whole description.
		final String content = str.replace("sgl:"+tipDesc, "");
		final String tip = tipDesc;
		if(manualCheck)
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run() 
				{
					// Manual check: code 3 shows content as a toast and broadcasts false. Code 2
					// on the "sgl" channel without the full dialog shows the tip dialog and
					// broadcasts nothing; otherwise it broadcasts true and opens the full dialog.
					// Other codes do nothing.
					if(code == 3)
					{
						Toast.makeText(activity, content, Toast.LENGTH_SHORT).show();
						broadcastUpdateState(false);
					}
					else if(code == 2)
					{
						if("sgl".equals(AppConfig.getChannel())){
			 				if(AppConfig.useFullUpdateDialog()==false){
			 					showTipDialog(url, tip);
			 				}else{
			 					broadcastUpdateState(true);
						        showUpdateTip(url,content);
			 				}
						}else{
							broadcastUpdateState(true);
				        	showUpdateTip(url,content);
						}
					}
				}
			});
		else
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run() 
				{
					// Automatic check: code 2 with a non-empty url broadcasts true. Then, only if
					// a check is due and "checkforupdate" is unset, it shows the tip or full
					// dialog by the same channel rule. Any other code broadcasts false.
					if(code == 2)
					{
						if(url == null || url.equals(""))
					        	return;
						broadcastUpdateState(true);
						boolean checkDueFlag=isCheckDue();
						if(checkDueFlag){
							Calendar lastupdateCalendar=Calendar.getInstance();
							lastupdateCalendar.setTime(new Date());
							String format=new SimpleDateFormat("yyyy-MM-dd").format(lastupdateCalendar.getTime());
							// Today's date is stored whenever a check is due, even if the dialog
							// is then suppressed, so the cycle restarts either way.
							FirstLaunchGuide.getInstance().putString("verupdatetime", format);
							boolean ischeck = FirstLaunchGuide.getInstance().get("checkforupdate", false);
							if(!ischeck){
								if(checkDueFlag){
									if("sgl".equals(AppConfig.getChannel())){
						 				if(AppConfig.useFullUpdateDialog()==false){
						 					showTipDialog(url, tip);
						 				}else{
						 					showUpdateTip(url,content);
						 				}
									}else{
										showUpdateTip(url,content);
									}
								}
							}
						}
					}
					else
					{
						broadcastUpdateState(false);
					}
				}
			});				
	}
	@Override
	public void onFinish(ProtocolRequest request) {}
	
	private void showTipDialog(String url,String str)
	{
		VersionTipDialog dialog = new VersionTipDialog(activity,R.style.dialog_not_dim,url,str);
		dialog.show();
	}
	
	/**
	 * title receives the download url. It comes back as the url of onDialogClick.
	 */
	private void showUpdateTip(final String title,String content)
	{
		LayoutInflater layoutInflater = LayoutInflater.from(activity);
		View v = layoutInflater.inflate(R.layout.mb_version_tip, null);
		ViewGroup showContent = (ViewGroup)v.findViewById(R.id.content);
		// The first line is a black header without a number. Later lines are trimmed, and one or
		// two leading digits plus the following mark are cut before renumbering as i + ".". Example:
		// "3.Fix crash" becomes "Fix crash" under "3.".
		content=content.replaceAll("\r", "");
		String[] array = content.split("\n");
		for(int i=0;i < array.length;i++)
		{
			View itemView = layoutInflater.inflate(R.layout.mb_version_tip_item, null);
			TextView tvTitle = (TextView)itemView.findViewById(R.id.titletid);
			TextView tvContent = (TextView)itemView.findViewById(R.id.content);
			String strItem = array[i];
			if(i==0){
				tvTitle.setVisibility(View.GONE);
				tvContent.setVisibility(View.VISIBLE);
				tvContent.setTextColor(Color.BLACK);
			}else{
				strItem = strItem.trim();
				if(strItem.length() >= 2){
					
					boolean isSubOne = false;
					String subItem1 = strItem.charAt(0)+"";
					if(StringUtil.isNumeric(subItem1)){
						strItem = strItem.substring(1, strItem.length());
						isSubOne = true;
					}
					
					subItem1 = strItem.charAt(0)+"";
					if(isSubOne && strItem.length() > 1 && StringUtil.isNumeric(subItem1)){
						strItem = strItem.substring(1, strItem.length());
						isSubOne = true;
					}
					
					// The mark after the digits is cut only when at least one digit was cut.
					// "12)Speed up" becomes "Speed up", and "12" alone ends up empty.
					if(isSubOne){
						strItem = strItem.substring(1, strItem.length());
					}
					
				}
				
			}
			tvTitle.setText(i+".");
			tvContent.setText(strItem);
			showContent.addView(itemView);
		}
	
		View linCheck=v.findViewById(R.id.check);
		linCheck.setOnClickListener(this);
		
		checkIcon = (ImageView)v.findViewById(R.id.ischeck);
		checked = FirstLaunchGuide.getInstance().get("checkforupdate", false);
		if(checked)
			checkIcon.setImageResource(R.drawable.mb_ischeck);
		else
			checkIcon.setImageResource(R.drawable.mb_uncheck);
		
		// The activity taken from the ActivityHost in the constructor must itself be an
		// ActivityHost, or this cast throws.
		ActivityHost baseActivity = (ActivityHost)activity;
		// -2041 is the value that onDialogClick checks as which, and title comes back there as
		// url.
		baseActivity.showDialog(this,-2041,v,0,R.string.tip_update, R.string.update_now, R.string.cancel, title, null);
	}

	@Override
	public void onCancel(DialogInterface dialog) {}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public Object getData(String tag) {
		return null;
	}

	@Override
	public void onDialogClick(DialogInterface dialog, int which, int tag,String url)
	{
		// The checkbox state is saved on every button, not only on confirm.
		FirstLaunchGuide.getInstance().put("checkforupdate", checked);
		
		// Only a click with tag 1 on the dialog opened with -2041 starts the update broadcast; any
		// other click just closes the dialog.
		if(tag == 1 && which == -2041)
		{
		   String outsideurl = IntentUtils.buildUrl(url, "outx");
		   Intent intent = new Intent();
		   intent.setAction("action_slidemeu_update_app");
		   intent.putExtra("update_url", outsideurl);
		   if(activity != null){
		   activity.sendBroadcast(intent);
		   }
		}
		   
		dialog.cancel();
	}

	@Override
	public void onClick(View v) 
	{
		// Toggles only the in-memory flag and its icon; it is persisted later in onDialogClick.
		if(checked)
		{
			checked = false;
			checkIcon.setImageResource(R.drawable.mb_uncheck);
		}
		else
		{
			checked = true;
			checkIcon.setImageResource(R.drawable.mb_ischeck);
		}
	}
	
	private void broadcastUpdateState(boolean isNew)
	{
		// The static flag is set before the broadcast, so receivers that read isNewVersion see the
		// new value.
		isNewVersion=isNew;
	  Intent intent = new Intent();
	  intent.setAction("action_version_update");
	  intent.putExtra("isNew", isNew);
	  activity.sendBroadcast(intent);
	}
}
