/*
 * Pages the user's own monthly list into PersonalMonthlyAdapter on top of BaseLoader. requestData
 * shows the loading state and queues protocol request 4482 with the next page number. onResponse
 * stores totalPage and, on the handler, appends a page newer than currentPage to the adapter's
 * items and finishes loading. Network errors reuse onError, which posts the load-failed view. When
 * onFinish is called and AppConfig.token is empty, it ends loading and shows a login hint toast.
 */
package com.norrobex.monthly;

import android.content.Context;
import android.widget.Toast;

import com.norrobex.AppConfig;
import com.norrobex.loader.BaseLoader;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestManager;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.dataControl.PersonalMonthlyList;
import com.norrobex.util2.ToastUtil;

import jb.activity.mbook.R;

/**
 * 个人包月列表载入器
 */
public class PersonalMonthlyLoader extends BaseLoader {
	private PersonalMonthlyAdapter adapter = null;
	private Context context;

	public PersonalMonthlyLoader(Context context, PersonalMonthlyAdapter adapter) {
		this.adapter = adapter;	
		this.context = context;
	}

	@Override
	public void onError(ProtocolRequest request) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				showLoadFailed();
			}
		});
	}

	@Override
	public void onNetworkError(ProtocolRequest request) {
		// Network errors and other errors end in the same load-failed view.
		onError(request);
	}

	@Override
	public void onResponse(ProtocolRequest request, Control control) {
		if (control instanceof PersonalMonthlyList) {
			final PersonalMonthlyList data = (PersonalMonthlyList) control;
			totalPage = data.getTotalPage();
			// A page at or below currentPage is ignored; e.g. with currentPage 1, a second page-1
			// response posts nothing.
			if (data.getCurrentPage() > currentPage) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Re-checked on the handler because two responses can pass the outer test
						// before either runnable raises currentPage.
						if (data.getCurrentPage() <= currentPage) {
							return;
						}
						currentPage = data.getCurrentPage();
						// An empty page adds nothing, but it still advances currentPage and
						// finishes loading.
						if (data.getPersonalList().size() > 0) {
							adapter.getItems().addAll(data.getPersonalList());
							adapter.notifyDataSetChanged();		
						}
						finishLoading();
					}
				});
			}
		}
	}

	@Override
	public void onFinish(ProtocolRequest request) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// 未登录时结束加载并提示登录
				if(AppConfig.token.length() <= 0){
					finishLoading();
			        ToastUtil.show(context, R.string.unlogin_tips, Toast.LENGTH_LONG);
				}
			}
		});
	}

	@Override
	public boolean isCanceled() {
		return false;
	}

	@Override
	public void requestData() {
		showLoading();
		// 个人包月列表协议
		ProtocolRequest request = new ProtocolRequest(4482);
		request.setListener(this);
		request.addParam("pn", "" + nextPage);
		RequestManager.getInstance().addRequest(request);
	}

	@Override
	public int getItemCount() {
		return adapter.getCount();
	}

}
