package com.norrobex.govirtual;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import jb.activity.mbook.R;

/**
 * Starts the GO Virtual speed-up app (whatever app on the device answers its action); when none is
 * installed, says so.
 */
public class GoVirtualLauncher {

	/** The action the speed-up app answers. */
	public static final String ACTION_SPEED_UP = "com.norrobex.govirtual.action.SPEED_UP";

	public void launch(Activity activity) {
		Intent intent = new Intent(ACTION_SPEED_UP);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, R.string.speed_up_not_installed, Toast.LENGTH_SHORT).show();
		}
	}
}
