package com.norrobex.sign;

import static com.norrobex.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrobex.StandInRule;
import com.norrobex.protocol.control.dataControl.DCSignIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import jb.activity.mbook.R;

/**
 * The sign-in page against the stand-in server: tapping today's cell signs today once, the counts
 * and the calendar show it, and a second sign-in the same day is refused without being counted.
 */
@RunWith(RobolectricTestRunner.class)
public class SignActivityTest {

	@Rule
	public final StandInRule standIn = new StandInRule();

	@Test
	public void todayIsSignedOnceAndShownInTheCalendar() throws Exception {
		final SignActivity activity = Robolectric.buildActivity(SignActivity.class).setup().get();
		final TextView total = (TextView) activity.findViewById(R.id.total);
		final TextView continuous = (TextView) activity.findViewById(R.id.continu);
		final View loading = activity.findViewById(R.id.loading);
		waitFor(() -> loading.getVisibility() == View.GONE && total.getText().length() > 0);
		assertEquals("0", total.getText().toString());
		CalendarCellView today = todayCell(activity);
		assertEquals(DCSignIn.dayToday, today.getSignType());

		today.performClick();
		waitFor(() -> loading.getVisibility() == View.GONE && "1".equals(total.getText().toString()));
		assertEquals("1", continuous.getText().toString());
		assertEquals(DCSignIn.daySigned, todayCell(activity).getSignType());
		assertTrue(tipsOf(ShadowDialog.getLatestDialog()), tipsOf(ShadowDialog.getLatestDialog()).contains("签到成功"));

		// A signed day no longer sends anything when tapped; a second request for today is refused.
		todayCell(activity).performClick();
		activity.requestSign(DCSignIn.dateFormat.format(new Date()));
		waitFor(() -> loading.getVisibility() == View.GONE && tipsOf(ShadowDialog.getLatestDialog()).contains("已经签过"));
		assertEquals("1", total.getText().toString());
		assertEquals(DCSignIn.daySigned, todayCell(activity).getSignType());
	}

	/** The in-month cell of the current date. */
	private static CalendarCellView todayCell(SignActivity activity) {
		ViewGroup grid = (ViewGroup) activity.findViewById(R.id.calendar_grid);
		for (int row = 1; row < grid.getChildCount(); row++) {
			ViewGroup week = (ViewGroup) grid.getChildAt(row);
			for (int i = 0; i < week.getChildCount(); i++) {
				CalendarCellView cell = (CalendarCellView) week.getChildAt(i);
				if (cell.getVisibility() == View.VISIBLE && cell.getMonthCellDescriptor() != null
						&& cell.getMonthCellDescriptor().isActive()) {
					return cell;
				}
			}
		}
		throw new AssertionError("no cell for today");
	}

	private static String tipsOf(Dialog dialog) {
		assertNotNull("no dialog shown", dialog);
		TextView tips = (TextView) dialog.findViewById(R.id.sign_tv_tips);
		return tips == null ? "" : tips.getText().toString();
	}

}
