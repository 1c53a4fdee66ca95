/*
 * Callbacks the start page view uses to report a skip or a link click.
 */
package com.norrobex.startpage;

public interface StartPageListener {
	/**
	 * 跳过
	 */
	void onSkip();
	/**
	 * 跳转到连接
	 */
	void onRedirect(String href);
}
