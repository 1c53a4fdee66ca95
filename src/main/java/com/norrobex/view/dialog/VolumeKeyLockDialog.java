/*
 * Blocks the volume keys while AppConfig.volumeSetting is on and always swallows the search key
 * release; all other keys go to KeyEventDialog.
 */
package com.norrobex.view.dialog;

import android.content.Context;
import android.view.KeyEvent;

import com.norrobex.AppConfig;

public class VolumeKeyLockDialog extends KeyEventDialog{

	public VolumeKeyLockDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Codes 24 and 25 are the volume up and down keys; returning true consumes the press so
		// the system volume does not change.
		if ((keyCode == 25 || keyCode == 24) && AppConfig.volumeSetting) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Both key down and key up are consumed, so neither half of a press reaches default
		// handling.
		if ((keyCode == 25 || keyCode == 24) && AppConfig.volumeSetting) {
			return true;
		}
		// The search key is always consumed
		if (keyCode == 84) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
}
