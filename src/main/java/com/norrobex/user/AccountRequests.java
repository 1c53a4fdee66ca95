/*
 * Sends protocol request 4575, parsed as JSON, for the current user. When the reply's JSON has
 * code 1, its msg text goes to the caller's Handler as a Message with what 1. The error, finish
 * and cancel callbacks do nothing, so a failure produces no message.
 */
package com.norrobex.user;

import android.os.Handler;
import android.os.Message;

import com.norrobex.AppConfig;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestListener;
import com.norrobex.net.RequestManager;
import com.norrobex.protocol.ProtocolType;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.ControlKey;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountRequests {
	
	public static void sendJsonRequest(final Handler handler){
		// With an empty user id no request is queued and the handler never hears back.
		if(AppConfig.getUserId().length()>0){
			ProtocolRequest request=new ProtocolRequest(4575);
			request.setProtocolType(ProtocolType.PROTOCOL_JSON_PARSRE);
			request.setListener(new RequestListener() {
				@Override
				public void onNetworkError(ProtocolRequest req) {
					
				}
				@Override
				public void onError(ProtocolRequest req) {
					
				}
				@Override
				public void onResponse(ProtocolRequest req, Control control) {
					if(control!=null){
						ControlKey res=(ControlKey)control;
						// The reply is read from the ControlKey's key. A null or empty key is
						// skipped, and malformed JSON or a missing code or msg field is only
						// printed.
						if(res!=null&&res.getKey()!=null&&!res.getKey().equals("")){
							try {
								JSONObject json=new JSONObject(res.getKey());
								int code=json.getInt("code");
								if(handler!=null&&code==1){
									Message msg=new Message();
									msg.what=1;
									msg.obj=json.getString("msg");
									handler.sendMessage(msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
				@Override
				public void onFinish(ProtocolRequest req) {
					
				}
				@Override
				public boolean isCanceled() {
					return false;
				}
			},true);
			RequestManager.getInstance().addRequest(request);
		}
	}
	
	

}
