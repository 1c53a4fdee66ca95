package com.norrobex.sign;

import java.util.Date;

/**
 * One day cell of the sign-in calendar: its date, whether it lies in the month shown, whether it is
 * today, its day of month and its sign state (a DCSignIn day type, or DCSignIn.stateDefault). The
 * border flags tell the cell which of its right and bottom lines it draws.
 */
public class MonthCellDescriptor {
	private final Date date;
	private final boolean inMonth;
	private final boolean today;
	private final int day;
	private final int type;

	public boolean firstColumn;
	public boolean lastColumn;
	public boolean firstRow;
	public boolean lastRow;

	public MonthCellDescriptor(Date date, boolean inMonth, boolean today, int day, int type) {
		this.date = date;
		this.inMonth = inMonth;
		this.today = today;
		this.day = day;
		this.type = type;
	}

	public Date getDate() {
		return date;
	}

	public boolean isInMonth() {
		return inMonth;
	}

	public int getDay() {
		return day;
	}

	public int getType() {
		return type;
	}

	/**
	 * True for the cell of the current date, whose number is drawn in the active colour.
	 */
	public boolean isActive() {
		return today;
	}
}
