package jb.activity.mbook.business.setting.skin;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norrobex.BaseActivity;
import com.norrobex.view.TopView;

import jb.activity.mbook.NorroBexApplicationLike;
import jb.activity.mbook.R;
import jb.activity.mbook.utils.ThemeUtil;

/**
 * Skin setting: one of the skins of R.array.skin_names. The choice is stored where
 * NorroBexApplicationLike.getSkinID() reads it (preferences "norrobex_app", key "skin_id"), so
 * SkinHelper hands out its colours from then on; this screen repaints itself, and every other screen
 * repaints when it comes back to the front (BaseActivity.onResume sees the new skin name).
 */
public class SkinSettingActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private static final String PREFS_NAME = "norrobex_app";
	private static final String KEY_SKIN_ID = "skin_id";

	private TopView topView;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_setting_choice_activity);
		topView = (TopView) findViewById(R.id.topview);
		ThemeUtil.applyTopView(this, topView);
		topView.setBacktTitle(R.string.setting_skin);
		topView.setBaseActivity(this);

		listView = (ListView) findViewById(R.id.setting_choice_list);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		String[] names = getResources().getStringArray(R.array.skin_names);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
		int chosen = NorroBexApplicationLike.getSkinID();
		listView.setItemChecked(chosen >= 0 && chosen < names.length ? chosen : 0, true);
		listView.setOnItemClickListener(this);
		initTheme();
		applySkin();
	}

	@Override
	protected void applySkin() {
		super.applySkin();
		topView.setSkin(SkinHelper.getTopBackground(this), SkinHelper.getTopTextColor(this));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(KEY_SKIN_ID, position).commit();
		initTheme();
		applySkin();
	}
}
