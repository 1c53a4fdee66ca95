/*
 * A marker interface with no members, implemented by BookShelfFragment.
 */
package com.norrobex.fragment;

public interface BookShelfCallback {
}
