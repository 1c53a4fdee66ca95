/*
 * Holds strings and ints in two parallel lists so index i pairs the values added together;
 * getStrings returns the backing list itself, so adding to it directly breaks that pairing.
 */
package com.norrobex.util;

import java.util.ArrayList;

public class StringIntList {
	private ArrayList<String> strings;
	private ArrayList<Integer> ints;
			
	public StringIntList() {
		strings = new ArrayList<String>();
		ints = new ArrayList<Integer>();								
	}
	public void add(String s,int i) {
		strings.add(s);
		ints.add(i);
	}
	public String getString(int i) {
		return strings.get(i);
	}
	public int getInt(int i) {
		return ints.get(i);
	}
	public ArrayList<String> getStrings() {
		return strings;
	}
}
