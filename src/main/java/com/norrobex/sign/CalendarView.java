/*
 * Builds and shows one month of the sign-in calendar. init parses the date to show and writes the
 * weekday labels into the header row. It then calls refresh, which builds weeks of
 * MonthCellDescriptor with buildWeeks and pushes them into the grid with populateGrid. Grid child
 * 0 is the header and the next six children are week rows, so at most six weeks are shown. Sign
 * types come from a map keyed by day of month.
 */
package com.norrobex.sign;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.protocol.control.dataControl.DCSignIn;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jb.activity.mbook.R;

public class CalendarView extends LinearLayout {

	private Calendar displayCalendar;
	private Locale locale;
	private Calendar firstCellCalendar;
	private CalendarGridView gridView;
	private DateFormat monthFormat;
	private MonthDescriptor currentMonth;
	private List<List<MonthCellDescriptor>> weeks;
	private SignActivity activity;
	private Map<Integer, Integer> signTypes;

	private static final String[] weekdayLabels = { "日", "一", "二", "三","四", "五", "六" };

	public CalendarView(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.mb_sign_month_inner, this, true);
		gridView = (CalendarGridView) findViewById(R.id.calendar_grid);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.mb_sign_month_inner, this, true);
		gridView = (CalendarGridView) findViewById(R.id.calendar_grid);
	}

	public void init(Context context, String pattern, String date,
			Map<Integer, Integer> signTypes) {
		activity = (SignActivity) context;
		this.signTypes = signTypes;
		locale = Locale.getDefault();
		firstCellCalendar = Calendar.getInstance(locale);
		displayCalendar = Calendar.getInstance(locale);
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		try {
			// If the date does not parse, displayCalendar keeps the current time, so the current
			// month is shown.
			Date d = format.parse(date);
			displayCalendar.setTime(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		monthFormat = new SimpleDateFormat("MMMM yyyy", locale);

		int originSaturfday = firstCellCalendar.get(Calendar.DAY_OF_WEEK);
		int firstDayOfWeek = firstCellCalendar.getFirstDayOfWeek();
		CalendarRowView headerRow = (CalendarRowView) gridView.getChildAt(0);
		for (int offset = 0; offset < 7; offset++) {
			firstCellCalendar.set(Calendar.DAY_OF_WEEK, firstDayOfWeek
					+ offset);
			TextView textView = (TextView) headerRow.getChildAt(offset);
			textView.setGravity(Gravity.CENTER);
			// Labels are indexed Sunday-first. With Monday as the locale's first day (2), offset 0
			// takes index 1 and offset 6 wraps to index 0.
			textView.setText(weekdayLabels[(firstDayOfWeek - 1 + offset) % 7]);
		}
		{
			// Setting DAY_OF_WEEK in the loop moved firstCellCalendar within its week. Restoring
			// the original weekday returns it to today's date before buildWeeks compares cells
			// with it.
			firstCellCalendar.set(Calendar.DAY_OF_WEEK, originSaturfday);
		}

		refresh();
	}

	private void refresh() {
		Date date = displayCalendar.getTime();
		currentMonth = new MonthDescriptor(displayCalendar.get(Calendar.MONTH),
				displayCalendar.get(Calendar.YEAR), date, monthFormat
						.format(date));
		weeks = buildWeeks(currentMonth, displayCalendar);
		populateGrid(currentMonth, weeks);
	}

	public List<List<MonthCellDescriptor>> buildWeeks(MonthDescriptor month,
			Calendar today) {
		Calendar cal = Calendar.getInstance(locale);
		cal.setTime(today.getTime());
		List<List<MonthCellDescriptor>> weeks = new ArrayList<List<MonthCellDescriptor>>();
		cal.set(Calendar.DAY_OF_MONTH, 1);
		int weekdayFrom2 = cal.get(Calendar.DAY_OF_WEEK);
		int firstDayOfWeek = cal.getFirstDayOfWeek();
		// offset is never positive, so cal moves back to the first day of the week that holds the
		// 1st. Sunday-first with the 1st on a Wednesday gives 1-4 = -3. Monday-first with the 1st
		// on a Sunday gives 2-1 = 1, which becomes -6.
		int offset = firstDayOfWeek - weekdayFrom2;
		offset = offset > 0 ? offset - 7 : offset; // 当1号时，向前偏移
		cal.add(Calendar.DATE, offset);
		// Whole weeks are added until cal leaves the shown month. For December, the following
		// January has month 0 but a larger year, so the last clause stops the loop. For January,
		// leading December days of the previous year pass through the year test.
		while ((cal.get(Calendar.MONTH) < month.getMonth() + 1 || cal
				.get(Calendar.YEAR) < month.getYear())
				&& cal.get(Calendar.YEAR) <= month.getYear()) {
			List<MonthCellDescriptor> week = new ArrayList<MonthCellDescriptor>();
			weeks.add(week);
			for (int i = 0; i < 7; i++) {
				Date date = cal.getTime();
				boolean isCurrentMonth = cal.get(Calendar.MONTH) == month.getMonth();
				// True only for the cell dated the same day as firstCellCalendar, which init
				// leaves at the current date.
				boolean isDisabled = isSameDay(cal, firstCellCalendar);

				int day = cal.get(Calendar.DATE);
				// Looked up by day number alone, so days from neighbouring months share types with
				// same-numbered days. populateGrid hides those cells.
				int signType = signTypeForDay(day);
				MonthCellDescriptor cell = new MonthCellDescriptor(date,
						isCurrentMonth, isDisabled, day, signType);
				// DAY_OF_WEEK 1 is Sunday and 7 is Saturday; the columns follow the locale's first
				// day of the week.
				if (cal.get(Calendar.DAY_OF_WEEK) == firstDayOfWeek
						|| cal.get(Calendar.DAY_OF_MONTH) == 1) {
					cell.firstColumn = true;
				}
				// (firstDayOfWeek + 5) % 7 + 1 is the weekday before the first one: 7 when weeks
				// start on Sunday (1), and 1 when they start on Monday (2).
				if (cal.get(Calendar.DAY_OF_WEEK) == (firstDayOfWeek + 5) % 7 + 1
						|| day == cal.getActualMaximum(Calendar.DATE)) {
					cell.lastColumn = true;
				}
				if (day < 8) {
					cell.firstRow = true;
				}
				// A cell has no in-month cell below it when day + 7 passes the month length; in a
				// 30-day month that is days 24 to 30.
				if (day > cal.getActualMaximum(Calendar.DATE) - 7) {
					cell.lastRow = true;
				}
				week.add(cell);
				cal.add(Calendar.DATE, 1);
			}
		}
		return weeks;
	}

	private int signTypeForDay(int day) {
		if (signTypes != null && signTypes.size() > 0) {
			Integer signType = signTypes.get(day);
			if (signType != null) {
				return signType;
			}
		}
		return DCSignIn.stateDefault;
	}

	public void populateGrid(MonthDescriptor monthDescriptor,
			List<List<MonthCellDescriptor>> cells) {
		int numRows = cells.size();
		gridView.setNumRows(numRows);

		for (int i = 0; i < 6; i++) {
			CalendarRowView weekRow = (CalendarRowView) gridView.getChildAt(i + 1);
			if (i < numRows) {
				weekRow.setVisibility(VISIBLE);
				List<MonthCellDescriptor> week = cells.get(i);
				for (int c = 0; c < week.size(); c++) {
					MonthCellDescriptor cellDescriptor = week.get(c);
					CalendarCellView cellView = (CalendarCellView) weekRow.getChildAt(c);

					if (!cellDescriptor.isInMonth()) {
						cellView.setVisibility(GONE);
					} else {
						cellView.setMonthCellDescriptor(cellDescriptor);
						cellView.setText(Integer.toString(cellDescriptor.getDay()));
						if(cellDescriptor.getType() == DCSignIn.dayResignable || cellDescriptor.getType() == DCSignIn.dayToday){
							cellView.setBackgroundResource(R.drawable.mb_sign_cell_selector);
							cellView.setOnClickListener(activity);
						}
					}
				}
			} else {
				weekRow.setVisibility(GONE);
			}
		}
		invalidate();
	}
	/**
	 * Tests whether both {@link java.util.Calendar}s represent the same day
	 * of the same month and year.
	 */
	private static boolean isSameDay(Calendar cal, Calendar selectedDate) {
		return cal.get(Calendar.MONTH) == selectedDate.get(Calendar.MONTH)	&& cal.get(Calendar.YEAR) == selectedDate.get(Calendar.YEAR)
				&& cal.get(Calendar.DAY_OF_MONTH) == selectedDate.get(Calendar.DAY_OF_MONTH);
	}
}
