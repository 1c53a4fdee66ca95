/*
 * Lists the user's own monthly bundles. getView binds each PersonalMonthlyData to a recycled row
 * showing price and capacity, the title, a state line chosen from status and remaining count, the
 * cover, and a renew button for statuses 1 and 4. Tapping a row opens MonthlyDetailActivity with
 * that item. Tapping renew builds a link from the item's href plus its bundle id as "monthid" and
 * passes it to ProtocolRouter with this adapter as listener. onResponse then, on the UI thread,
 * sets status 2 on items whose bundle id matches monthid when the action result flag is
 * FLAG_OTHER, or hands other responses back to the router. The items list is filled from outside
 * through getItems.
 */
package com.norrobex.monthly;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrobex.ActivityHost;
import com.norrobex.adapter.BaseAdapter2;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestListener;
import com.norrobex.protocol.ProtocolRouter;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.dataControl.ActionResult;
import com.norrobex.protocol.data.PersonalMonthlyData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jb.activity.mbook.R;

/**
 * 个人包月列表适配器
 */
public class PersonalMonthlyAdapter extends BaseAdapter2 implements View.OnClickListener,RequestListener {
	private LayoutInflater inflater = null;
	/**
	 * Filled by PersonalMonthlyLoader through getItems; anyone changing it must call
	 * notifyDataSetChanged on the UI thread so getCount and getView stay in step.
	 */
	private List<PersonalMonthlyData> items = new ArrayList<PersonalMonthlyData>();
	private Activity activity;
	
	public PersonalMonthlyAdapter(Activity activity) {
		// context comes from BaseAdapter2 and is used for routing and intents. activity is kept
		// separately for runOnUiThread.
		this.context = activity;	
		this.activity = activity;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		// The position indexes items directly, so getCount must match the list size.
		PersonalMonthlyData itemData = items.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mb_monthly_personal_item, null);
			// Both the whole row and its renew button send clicks to onClick, which tells them
			// apart by the view id.
			convertView.setOnClickListener(this);
			holder = new ViewHolder();
			// The same holder is the tag of both the row and its renew button, so onClick can
			// reach the bound item from either view.
			convertView.setTag(holder);

			holder.cover = (ImageView) convertView.findViewById(R.id.ivBookCover);
			holder.detail = (TextView) convertView.findViewById(R.id.tvDetail);
			holder.state = (TextView) convertView.findViewById(R.id.tvState);
			holder.title = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.renewButton = (Button) convertView.findViewById(R.id.btnRenewal);
			holder.renewButton.setOnClickListener(this);
			holder.renewButton.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Reset on every bind so a recycled row's clicks act on the item now shown, not the one it
		// showed before.
		holder.data = itemData;

		StringBuilder builder = new StringBuilder();
		// The detail line is price, then string 1, then capacity, then string 2.
		builder.append(itemData.getPrice()).append(convertView.getResources().getString(R.string.personalmonthlyadapter_1))
				.append(itemData.getCapacity()).append(convertView.getResources().getString(R.string.personalmonthlyadapter_2));
		holder.detail.setText(builder.toString());
		holder.title.setText(itemData.getTitle());

		int status = itemData.getStatus();
		// Statuses 1 and 4 show the renew button, and statuses 2 and 3 hide it. Any other status
		// sets neither the button nor the state text, so a recycled row keeps what it last showed.
		if (status == 1 || status == 4) {
			holder.renewButton.setVisibility(View.VISIBLE);
			// Status 1 always shows string 3, and status 4 does so only when left is 0. Otherwise
			// the remaining count is shown in orange between strings 4 and 5; for example, left 5
			// gives string 4 + "5" + string 5.
			if (status == 1 || itemData.getLeft() == 0) {
				holder.state.setText(R.string.personalmonthlyadapter_3);
			} else {
				holder.state.setText(Html.fromHtml(convertView.getResources().getString(R.string.personalmonthlyadapter_4) + "<font color=#ff6400 >"
						+ itemData.getLeft() + "</font>"+convertView.getResources().getString(R.string.personalmonthlyadapter_5)));
			}
		} else if (status == 2) {
			holder.renewButton.setVisibility(View.GONE);
			holder.state.setText(Html.fromHtml(convertView.getResources().getString(R.string.personalmonthlyadapter_4) + "<font color=#ff6400 >"
					+ itemData.getLeft() + "</font>"+convertView.getResources().getString(R.string.personalmonthlyadapter_5)));
		} else if (status == 3) {
			holder.renewButton.setVisibility(View.GONE);
			// For status 3, a positive remaining count is shown as for status 2; zero or less
			// shows string 6 instead.
			if (itemData.getLeft() > 0) {
				holder.state.setText(Html.fromHtml(convertView.getResources().getString(R.string.personalmonthlyadapter_4) + "<font color=#ff6400 >"
						+ itemData.getLeft() + "</font>"+convertView.getResources().getString(R.string.personalmonthlyadapter_5)));
			} else {
				holder.state.setText(R.string.personalmonthlyadapter_6);
			}
		}
		// Cover loading goes through BaseAdapter2, with the default cover drawable used as the
		// placeholder.
		loadImage(holder.cover, R.drawable.mb_default_norrobex_cover, itemData.getImgSrc());

		return convertView;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnRenewal) {
			ViewHolder vh = (ViewHolder) v.getTag();
			PersonalMonthlyData pmd = vh.data;
			
			String url = pmd.getHref();
			// The href is lower-cased before monthid is added; the request only assembles the URL,
			// which handleLink then follows with this adapter as listener.
			ProtocolRequest request = new ProtocolRequest(url.toLowerCase());
			request.addParam("monthid", vh.data.getBundleId());
			ProtocolRouter.handleLink((ActivityHost)context, null, this, request.getUrl(), 0);
		} else {
			// Any other click source is a row, whose tag is the same holder set in getView.
			ViewHolder vh = (ViewHolder) v.getTag();
			PersonalMonthlyData monthlyData = vh.data;
			if (monthlyData != null) {
				Intent intent = new Intent(context,MonthlyDetailActivity.class);
				intent.putExtra("extra_monthly_detail", monthlyData);
			    context.startActivity(intent);
			}
		}
	}

	public List<PersonalMonthlyData> getItems() {
		return items;
	}

	class ViewHolder {
		ImageView cover;
		TextView title;
		TextView detail;
		TextView state;
		Button renewButton;
		PersonalMonthlyData data;
	}

	@Override
	public void onError(ProtocolRequest request) {
		// Errors become a short toast on the UI thread; onNetworkError, below, does nothing.
		activity.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				Toast.makeText(context, R.string.net_state_no_well, Toast.LENGTH_SHORT).show();
			}});
	}

	@Override
	public void onNetworkError(ProtocolRequest request) {
	}

	@Override
	public void onResponse(final ProtocolRequest request, final Control control) {
		activity.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				// 操作结果类型
				if (control.getType() == 20025) {
					ActionResult vdata = (ActionResult) control;
					if (vdata.getFlag() == ActionResult.FLAG_OTHER) {
						// The request's monthid is compared with String.valueOf of each bundle id.
						// For example, bundle id 12 matches monthid "12", and every matching item
						// is set to status 2, which hides its renew button on the next bind.
						Object  monthid = request.getParam("monthid");
						if(monthid != null){
							for(Iterator<PersonalMonthlyData> iter=items.iterator();iter.hasNext();){
								PersonalMonthlyData item = iter.next();
								if (monthid.equals(String.valueOf(item.getBundleId())))
									item.setStatus(2);
							}
							// Refreshes even when no item matched.
							notifyDataSetChanged();		
						}
					}
				} else {
					// Every other response type goes back to the router, with the adapter's
					// context cast to ActivityHost.
					ProtocolRouter.handleResponse((ActivityHost) context, request,	control);
				}
						
			}
		});	
	}

	@Override
	public void onFinish(ProtocolRequest request) {
	}

}
