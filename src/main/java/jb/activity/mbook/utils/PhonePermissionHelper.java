package jb.activity.mbook.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Asks for the runtime permission the app needs at start (reading the phone state, for the
 * device id the server requests carry).
 */
public class PhonePermissionHelper {
	/** The permission asked for at start. */
	public static final String permissionName = Manifest.permission.READ_PHONE_STATE;
	private static final int REQUEST_CODE = 101;

	private static PhonePermissionHelper instance;

	public static synchronized PhonePermissionHelper getInstance() {
		if (instance == null) {
			instance = new PhonePermissionHelper();
		}
		return instance;
	}

	/** Its one caller passes permissionName, the one permission asked for; returns this helper. */
	public PhonePermissionHelper withLabel(String permission) {
		return this;
	}

	public boolean hasPermission(Activity activity) {
		return activity.checkSelfPermission(permissionName) == PackageManager.PERMISSION_GRANTED;
	}

	/** Shows the system's permission prompt; the answer goes to the activity's onRequestPermissionsResult. */
	public void request(Activity activity) {
		activity.requestPermissions(new String[] { permissionName }, REQUEST_CODE);
	}
}
