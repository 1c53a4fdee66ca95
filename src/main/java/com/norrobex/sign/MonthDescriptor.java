package com.norrobex.sign;

import java.util.Date;

/**
 * The month a sign-in calendar shows: month (0-based, as Calendar.MONTH), year and its label (the
 * date given with them is not kept).
 */
public class MonthDescriptor {
	private final int month;
	private final int year;
	private final String label;

	public MonthDescriptor(int month, int year, Date date, String label) {
		this.month = month;
		this.year = year;
		this.label = label;
	}

	public int getMonth() {
		return month;
	}

	public int getYear() {
		return year;
	}

	@Override
	public String toString() {
		return label;
	}
}
