package jb.activity.mbook.business.setting.language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norrobex.BaseActivity;
import com.norrobex.view.TopView;

import java.util.Locale;

import jb.activity.mbook.NorroBexApplicationLike;
import jb.activity.mbook.R;
import jb.activity.mbook.utils.ThemeUtil;

/**
 * Language setting: follow the system, or one of the app's languages. The choice is stored with
 * NorroBexApplicationLike.setLanguage (empty follows the system), put in force for the app's
 * resources at once, and the screen closes.
 */
public class LanguageSettingActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Stored values, in the order of R.array.setting_language_names; "" follows the system. Only
	 * the languages the app's resources hold (res/values, simplified Chinese) are offered.
	 */
	private static final String[] LANGUAGES = {"", "zh_CN"};

	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_setting_choice_activity);
		TopView topView = (TopView) findViewById(R.id.topview);
		ThemeUtil.applyTopView(this, topView);
		topView.setBacktTitle(R.string.setting_language);
		topView.setBaseActivity(this);

		listView = (ListView) findViewById(R.id.setting_choice_list);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
				getResources().getStringArray(R.array.setting_language_names)));
		listView.setItemChecked(indexOf(NorroBexApplicationLike.isFollowingSystem() ? ""
				: NorroBexApplicationLike.getLanguage()), true);
		listView.setOnItemClickListener(this);
	}

	private static int indexOf(String language) {
		for (int i = 0; i < LANGUAGES.length; i++) {
			if (LANGUAGES[i].equals(language)) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NorroBexApplicationLike.setLanguage(LANGUAGES[position]);
		applyLanguage(getApplicationContext());
		setResult(RESULT_OK);
		finish();
	}

	/** Puts the language in force (NorroBexApplicationLike.getLanguage()) for the app's resources. */
	private static void applyLanguage(Context context) {
		String language = NorroBexApplicationLike.getLanguage();
		Locale locale;
		if (NorroBexApplicationLike.isFollowingSystem()) {
			locale = Resources.getSystem().getConfiguration().locale;
		} else {
			int split = language.indexOf('_');
			locale = split < 0 ? new Locale(language)
					: new Locale(language.substring(0, split), language.substring(split + 1));
		}
		Locale.setDefault(locale);
		Resources resources = context.getResources();
		Configuration config = new Configuration(resources.getConfiguration());
		config.setLocale(locale);
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}
}
