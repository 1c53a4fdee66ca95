package com.gau.go.account.purchase;

/*
 * Plain stand-in for the GO account SDK's gold observer (com.gau.go.account.purchase), not a rebuild
 * of it. The stand-in SDK holds no gold, so it never calls this.
 */
public interface IGoldChangedObserver {
	void onGoldChanged();
}
