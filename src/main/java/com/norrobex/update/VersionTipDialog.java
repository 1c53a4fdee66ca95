/*
 * Shows a dialog at the bottom of the screen with HTML update text, a close button and an update
 * button, and closes itself after ten seconds. Every way of closing goes through closeDialog: the
 * close button, the timer, and the cancel listener used for the back key. closeDialog posts
 * message 1 to a handler, which cancels the timer and the dialog. The update button opens the
 * given url with "outx" added through IntentUtils and leaves the dialog open.
 */
package com.norrobex.update;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.norrobex.util2.IntentUtils;

import java.util.Timer;
import java.util.TimerTask;

import jb.activity.mbook.R;

public class VersionTipDialog extends Dialog
{

	private Timer timer = null;
	
	public VersionTipDialog(final Context context,int theme,final String url,String str) 
	{
		super(context, theme);
		
		// Bottom gravity is set on the window before the content view is built.
		getWindow().setGravity(Gravity.BOTTOM);  
		
		initView(context,url,str);
	}

	
	protected void initView(final Context context,final String url,String str)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		View vContent = inflater.inflate(R.layout.mb_version_tip_sgl,null);
		
		Button btnClose = (Button)vContent.findViewById(R.id.up_version_close);
		TextView tvContent = (TextView)vContent.findViewById(R.id.upversion_str);
		Button btnUpdate = (Button)vContent.findViewById(R.id.upversion_button);
		
		tvContent.setText(Html.fromHtml(str));
		
		btnClose.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				closeDialog();
			}
			
		});
		
		btnUpdate.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				String outUrl = IntentUtils.buildUrl(url, "outx");
				IntentUtils.openUrl(context, outUrl);
			}
			
		});
		
        // TimerTask runs on the Timer's own thread, so after 10000 ms it only calls closeDialog,
        // which hands the close to the handler instead of touching the dialog from that thread.
        timer = new Timer();  
        timer.schedule( new TimerTask(){  
                @Override  
                public void run() 
                {
                	closeDialog();  
                }  
        }, 10000); 
		
		
		//用户按返回关闭窗口 
	    this.setOnCancelListener(new OnCancelListener() 
	    {  
            @Override  
            public void onCancel(DialogInterface dialog) 
            { 
            	closeDialog();  
            }  
	    });  

		
	     // requestWindowFeature must be called before setContentView, or Android throws.
	     requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(vContent);
	     WindowManager.LayoutParams p = getWindow().getAttributes(); 
		 p.width =  WindowManager.LayoutParams.MATCH_PARENT; 
		 p.height = WindowManager.LayoutParams.WRAP_CONTENT; 
		 getWindow().setGravity(Gravity.BOTTOM);
		
	}
	
	/**
	 * Safe to call from any thread and more than once. The real work happens in the handler.
	 */
	private void closeDialog()
	{
		Message message = new Message();
		message.what = 1;
		handler.sendMessage(message);
	}
	
	/**
	 * A field initializer runs before the constructor body, so this handler already exists when
	 * initView wires the listeners and the timer.
	 */
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
				case 1:
					// cancel() below fires the cancel listener, which calls closeDialog again.
					// Because timer was set to null first, that second message does nothing, so
					// the dialog is cancelled only once.
					if(timer!=null)
					{
						timer.cancel();
						timer = null;
						cancel();
					}
					break;
			}
			
			super.handleMessage(msg);
		}
		
	};
	
}
