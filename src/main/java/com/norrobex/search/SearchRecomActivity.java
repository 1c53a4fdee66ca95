package com.norrobex.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.BaseActivity;
import com.norrobex.activity.BookListActivity;
import com.norrobex.view.TopView;

import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinHelper;

/**
 * The search page: a search box and the words searched for before. A search opens the list of
 * found books (BookListActivity, request 4024) for the word and the search kind: 1 by name or
 * keyword, 2 by author, 3 by label. Opened with extras "search_key_word" (and "search_st") it
 * searches for that word at once.
 */
public class SearchRecomActivity extends BaseActivity implements View.OnClickListener {
	/** Search kind of a typed word: book name or keyword. */
	private static final int KIND_NAME = 1;
	/** The book list request that searches. */
	private static final int SEARCH_FUN_ID = 4024;

	private TopView topView;
	private EditText input;
	private LinearLayout historyList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_recom_activity);
		topView = (TopView) findViewById(R.id.topview);
		topView.setBacktTitle(R.string.search_title);
		topView.setBaseActivity(this);
		topView.setSearchVisibility(View.GONE);
		input = (EditText) findViewById(R.id.search_input);
		historyList = (LinearLayout) findViewById(R.id.search_history);
		findViewById(R.id.search_button).setOnClickListener(this);
		findViewById(R.id.search_clear_history).setOnClickListener(this);
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search(input.getText().toString(), KIND_NAME);
					return true;
				}
				return false;
			}
		});
		initTheme();
		applySkin();
		String word = getIntent().getStringExtra("search_key_word");
		if (!TextUtils.isEmpty(word)) {
			input.setText(word);
			search(word, getIntent().getIntExtra("search_st", KIND_NAME));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		showHistory();
	}

	@Override
	protected void applySkin() {
		super.applySkin();
		topView.setSkin(SkinHelper.getTopBackground(this), SkinHelper.getTopTextColor(this));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.search_button) {
			search(input.getText().toString(), KIND_NAME);
		} else if (v.getId() == R.id.search_clear_history) {
			SearchManager.getInstance().clear(this);
			showHistory();
		}
	}

	/** Opens the books found for word; an empty word asks for one. */
	private void search(String word, int kind) {
		word = word == null ? "" : word.trim();
		if (word.length() == 0) {
			showToast(getString(R.string.search_empty));
			return;
		}
		SearchManager.getInstance().addWord(this, word);
		Intent intent = new Intent(this, BookListActivity.class);
		intent.putExtra("funid", SEARCH_FUN_ID);
		intent.putExtra("st", kind);
		intent.putExtra("bookname", word);
		startActivity(intent);
	}

	private void showHistory() {
		historyList.removeAllViews();
		List<String> words = SearchManager.getInstance().getWords(this);
		findViewById(R.id.search_history_head).setVisibility(words.isEmpty() ? View.GONE : View.VISIBLE);
		for (final String word : words) {
			TextView item = (TextView) getLayoutInflater().inflate(R.layout.search_history_item, historyList, false);
			item.setText(word);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					input.setText(word);
					search(word, KIND_NAME);
				}
			});
			historyList.addView(item);
		}
	}

	@Override
	public int getPageId() {
		return SEARCH_FUN_ID;
	}
}
