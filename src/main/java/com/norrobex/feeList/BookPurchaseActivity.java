package com.norrobex.feeList;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.BaseActivity;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestListener;
import com.norrobex.net.RequestManager;
import com.norrobex.protocol.ProtocolRouter;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.dataControl.DCFeeList;
import com.norrobex.protocol.data.FeeInfo;
import com.norrobex.util2.IntentUtils;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;

/**
 * A book's purchase choices as labelled boxes (FeeListAdapter2), the balance and a buy button. The
 * fee list comes as the extra named DCFeeList.class.getSimpleName(), as for PaymentActivity;
 * without one the screen says there is nothing to buy. Buying sends the chosen fee's purchase
 * request (4010 on the fee list's href, with orderid, buycount and money); the server's answer (a
 * toast, a pop-up or the recharge dialog) is shown as ProtocolRouter shows any answer.
 */
public class BookPurchaseActivity extends BaseActivity implements RequestListener {

	private DCFeeList feeList;
	private final List<FeeInfo> fees = new ArrayList<FeeInfo>();
	private FeeListAdapter2 adapter;
	private Button buyButton;
	private int selected = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		feeList = getIntent().getParcelableExtra(DCFeeList.class.getSimpleName());
		if (feeList != null && feeList.getFeeList() != null) {
			fees.addAll(feeList.getFeeList());
		}

		int pad = getResources().getDimensionPixelSize(R.dimen.dp_6);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		TextView title = new TextView(this);
		title.setText(feeList != null ? feeList.getPname() : getString(R.string.book_purchase_title));
		root.addView(title);
		TextView balance = new TextView(this);
		if (feeList != null && feeList.getBalance() != null) {
			balance.setText(getString(R.string.feelistdialog_1) + feeList.getBalance() + getString(R.string.guli));
		}
		root.addView(balance);

		GridView grid = new GridView(this);
		grid.setNumColumns(2);
		grid.setHorizontalSpacing(pad);
		grid.setVerticalSpacing(pad);
		adapter = new FeeListAdapter2(this);
		adapter.setData(fees);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				select(position);
			}
		});
		root.addView(grid, new LinearLayout.LayoutParams(-1, 0, 1));

		TextView empty = new TextView(this);
		empty.setGravity(Gravity.CENTER);
		empty.setText(R.string.book_purchase_empty);
		empty.setVisibility(fees.isEmpty() ? View.VISIBLE : View.GONE);
		root.addView(empty);

		buyButton = new Button(this);
		buyButton.setText(R.string.book_purchase_buy);
		buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buy();
			}
		});
		root.addView(buyButton, new LinearLayout.LayoutParams(-1, -2));
		setContentView(root);

		// The fee the server marked as chosen, else the first one that can be bought.
		int first = -1;
		for (int i = 0; i < fees.size(); i++) {
			if (fees.get(i).getIsSelected() == 1 && fees.get(i).getIsAble() != 0) {
				first = i;
				break;
			}
			if (first < 0 && fees.get(i).getIsAble() != 0) {
				first = i;
			}
		}
		select(first);
	}

	/** Checks the fee at position (one at a time); fees that cannot be bought are not taken. */
	private void select(int position) {
		if (position >= 0 && position < fees.size() && fees.get(position).getIsAble() == 0) {
			return;
		}
		selected = position;
		for (int i = 0; i < fees.size(); i++) {
			fees.get(i).setIsSelected(i == position ? 1 : 0);
		}
		adapter.notifyDataSetChanged();
		buyButton.setEnabled(selected >= 0);
	}

	private void buy() {
		if (feeList == null || selected < 0 || feeList.getHref() == null) {
			return;
		}
		FeeInfo fee = fees.get(selected);
		String url = feeList.getHref();
		url = IntentUtils.setParam(url, "funid", 4010);
		url = IntentUtils.setParam(url, "pver", "5");
		url = IntentUtils.setParam(url, "iprt", 0);
		url = IntentUtils.setParam(url, "isuser", 1);
		url = IntentUtils.setParam(url, "orderid", fee.getOrderId());
		url = IntentUtils.setParam(url, "buycount", fee.getBuyCount());
		url = IntentUtils.setParam(url, "money", (int) fee.getMoney());
		buyButton.setEnabled(false);
		ProtocolRequest request = new ProtocolRequest(url);
		request.setListener(this);
		RequestManager.getInstance().addRequest(request);
	}

	@Override
	public boolean isCanceled() {
		return isFinishing();
	}

	@Override
	public void onResponse(final ProtocolRequest request, final Control control) {
		if (control == null) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ProtocolRouter.handleResponse(BookPurchaseActivity.this, request, control);
			}
		});
	}

	@Override
	public void onNetworkError(ProtocolRequest request) {
		showToast(getString(R.string.net_error_tip));
	}

	@Override
	public void onError(ProtocolRequest request) {
		showToast(getString(R.string.net_error_tip));
	}

	@Override
	public void onFinish(ProtocolRequest request) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				buyButton.setEnabled(selected >= 0);
			}
		});
	}
}
