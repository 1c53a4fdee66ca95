package jb.activity.mbook;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.norrobex.AppInitializer;

import java.util.Locale;

/**
 * The application. It sets up the app core at start and gives code without a context the
 * application context, the chosen language and the chosen skin.
 */
public class NorroBexApplicationLike extends Application {

	/** Preferences holding the language and skin the user chose. */
	private static final String PREFS_NAME = "norrobex_app";
	/** Chosen locale such as "zh_CN"; absent or empty follows the system. */
	private static final String KEY_LANGUAGE = "language";
	private static final String KEY_SKIN_ID = "skin_id";

	private static NorroBexApplicationLike instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		AppInitializer.getInstance().init(this);
	}

	public static Context getAppContext() {
		return instance;
	}

	private static SharedPreferences prefs() {
		return instance == null ? null : instance.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static String chosenLanguage() {
		SharedPreferences prefs = prefs();
		return prefs == null ? "" : prefs.getString(KEY_LANGUAGE, "");
	}

	/** True while no language was chosen, so the system's one is used. */
	public static boolean isFollowingSystem() {
		return chosenLanguage().length() == 0;
	}

	/** The locale in use, such as "zh_CN": the chosen one, else the system's. */
	public static String getLanguage() {
		String language = chosenLanguage();
		if (language.length() > 0) {
			return language;
		}
		Locale locale = Locale.getDefault();
		return locale.getCountry().length() > 0 ? locale.getLanguage() + "_" + locale.getCountry() : locale.getLanguage();
	}

	/** Stores the chosen locale such as "zh_CN"; empty follows the system. */
	public static void setLanguage(String language) {
		prefs().edit().putString(KEY_LANGUAGE, language).commit();
	}

	/** The chosen skin, 0 for the default one. */
	public static int getSkinID() {
		SharedPreferences prefs = prefs();
		return prefs == null ? 0 : prefs.getInt(KEY_SKIN_ID, 0);
	}
}
