package jb.activity.mbook.business.bookcoupons;

import static com.norrobex.Waiting.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.norrobex.AppConfig;
import com.norrobex.SignedIn;
import com.norrobex.StandInRule;
import com.norrobex.user2.UserInfoManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import jb.activity.mbook.R;
import jb.activity.mbook.utils.AppUtils;

/**
 * Coupons against the stand-in server: a guest is refused; a signed-in user collects a coupon
 * (from a plain Context, as the store's coupon item does), the result is kept under the coupon's key, and the coupon
 * then shows among the unused ones of the coupon records, with its books.
 */
@RunWith(RobolectricTestRunner.class)
public class BookCouponsRecordActivityTest {

	@Rule
	public final StandInRule standIn = new StandInRule();

	@After
	public void stopServer() {
		AppConfig.setGgNum("");
	}

	@Test
	public void collectedCouponShowsInTheRecords() throws Exception {
		// A guest (no user held) is refused, as the server answers a signature that names no user.
		UserInfoManager.getInstance().onResponse(null, null);
		CouponCollector.getInstance().collectCoupon(RuntimeEnvironment.getApplication(), 1);
		waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.coupons_no_qualification_msg).equals(ShadowToast.getTextOfLatestToast()));
		// An account registered on the account server and signed in on this device's book standIn.server.
		final String gg = SignedIn.register(standIn.server.baseUrl(), "coupon_reader", "secret");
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

}
