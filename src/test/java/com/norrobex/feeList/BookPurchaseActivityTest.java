package com.norrobex.feeList;

import static com.norrobex.Waiting.waitFor;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.norrobex.AppConfig;
import com.norrobex.protocol.control.dataControl.DCFeeList;
import com.norrobex.view.dialog.RechargeDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

import jb.activity.mbook.server.StandInServer;

/**
 * Buying a fee against the stand-in server never goes through: the answer is the low-balance
 * recharge dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class BookPurchaseActivityTest {

	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start();
		AppConfig.setServer(server.baseUrl());
	}

	@After
	public void stopServer() {
		server.stop();
		AppConfig.setServer(AppConfig.DEFAULT_SERVER);
	}

	@Test
	public void purchaseAnswersNotEnoughBalance() throws Exception {
		String json = "{\"href\":\"" + server.baseUrl() + "?ptype=1001_1&funid=4021&bookid=1001&p=1\","
				+ "\"pname\":\"星河旧梦\",\"balance\":\"0\",\"feelist\":[{\"msg\":\"购买3章\",\"money\":15,"
				+ "\"isable\":1,\"isselected\":1,\"value\":\"1001_1_3_2_1_15\",\"orderid\":\"o1\",\"buycount\":3}]}";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookPurchaseActivity.class);
		intent.putExtra(DCFeeList.class.getSimpleName(), new DCFeeList(json.getBytes(StandardCharsets.UTF_8)));
		BookPurchaseActivity activity = Robolectric.buildActivity(BookPurchaseActivity.class, intent).setup().get();
		Button buy = findButton(activity.getWindow().getDecorView());
		assertTrue(buy.isEnabled());
		buy.performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof RechargeDialog && ShadowDialog.getLatestDialog().isShowing());
	}

	private static Button findButton(View view) {
		if (view instanceof Button) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button b = findButton(((ViewGroup) view).getChildAt(i));
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}
}
