package jb.activity.mbook.business.bookcoupons;

import static com.norrobex.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.norrobex.AppConfig;
import com.norrobex.user2.UserInfoManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import jb.activity.mbook.R;
import jb.activity.mbook.server.StandInServer;
import jb.activity.mbook.utils.AppUtils;

/**
 * Coupons against the stand-in server: a signed-in user collects a coupon (from a plain Context,
 * as the store's coupon item does), the result is kept under the coupon's key, and the coupon
 * then shows among the unused ones of the coupon records, with its books.
 */
@RunWith(RobolectricTestRunner.class)
public class BookCouponsRecordActivityTest {

	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start();
		AppConfig.setServer(server.baseUrl());
	}

	@After
	public void stopServer() {
		AppConfig.setGgNum("");
		server.stop();
		AppConfig.setServer(AppConfig.DEFAULT_SERVER);
	}

	@Test
	public void collectedCouponShowsInTheRecords() throws Exception {
		// An account registered on the account server and signed in on this device's book server.
		JSONObject reg = new JSONObject(get("/JsonApi/reg.aspx?FT_USER_NUM=coupon_reader&FT_USER_PASS=secret"));
		final String gg = reg.getJSONObject("ggInfo").getString("ID");
		get("/?funid=4479&gg=" + gg + "&mac=" + enc(AppConfig.mac) + "&imei=" + enc(AppConfig.imei));
		AppConfig.setGgNum(gg);
		UserInfoManager.getInstance().requestRefresh(false, null);
		waitFor(() -> UserInfoManager.getInstance().getUser() != null && gg.equals(UserInfoManager.getInstance().getUser().getGg()));

		final Context context = RuntimeEnvironment.getApplication();
		final CouponCollector collector = CouponCollector.getInstance();
		collector.collectCoupon(context, 1);
		waitFor(() -> AppUtils.getSavedString(context, collector.buildKey("1")) != null);
		assertEquals("COLLECTED", AppUtils.getSavedString(context, collector.buildKey("1")));

		BookCouponsRecordActivity activity = Robolectric.buildActivity(BookCouponsRecordActivity.class).setup().get();
		ViewGroup pages = (ViewGroup) activity.findViewById(R.id.viewGroup);
		final ExpandableListView unused = (ExpandableListView) pages.getChildAt(0).findViewById(R.id.mExpandableListview);
		final ExpandableListView used = (ExpandableListView) pages.getChildAt(1).findViewById(R.id.mExpandableListview);
		waitFor(() -> unused.getExpandableListAdapter() != null);
		ExpandableListAdapter coupons = unused.getExpandableListAdapter();
		assertEquals(1, coupons.getGroupCount());
		Coupon coupon = (Coupon) coupons.getGroup(0);
		assertEquals("新人书券", coupon.getName());
		assertEquals(100, coupon.getParValue());
		assertEquals(2, coupons.getChildrenCount(0));
		assertEquals(0, used.getExpandableListAdapter().getGroupCount());
	}

	private String get(String path) throws Exception {
		InputStream in = new URL(server.baseUrl() + path).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return new String(out.toByteArray(), "UTF-8");
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s == null ? "" : s, "UTF-8");
	}

}
