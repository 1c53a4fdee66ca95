package com.norrobex.search;

import android.content.Context;
import android.content.SharedPreferences;

import com.norrobex.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The search words of the signed-in user (or of the guest), newest first, kept in the app's
 * preferences per user. reload reads them again after the user has changed.
 */
public class SearchManager {
	private static final String PREFS = "search_history";
	/** Words kept per user. */
	private static final int MAX_WORDS = 10;
	/** Separates the words in the stored value. */
	private static final String SEPARATOR = "\n";

	private static SearchManager instance;

	private final List<String> words = new ArrayList<String>();
	private String userKey;

	public static synchronized SearchManager getInstance() {
		if (instance == null) {
			instance = new SearchManager();
		}
		return instance;
	}

	private SearchManager() {
	}

	/** Reads the words of the current user from the preferences. */
	public synchronized void reload(Context context) {
		userKey = currentUserKey();
		words.clear();
		String stored = prefs(context).getString(userKey, "");
		for (String word : stored.split(SEPARATOR)) {
			if (word.length() > 0) {
				words.add(word);
			}
		}
	}

	/** The words searched for, newest first. */
	public synchronized List<String> getWords(Context context) {
		if (userKey == null || !userKey.equals(currentUserKey())) {
			reload(context);
		}
		return new ArrayList<String>(words);
	}

	/** Notes a word searched for: it moves to the front; the oldest beyond the limit drop off. */
	public synchronized void addWord(Context context, String word) {
		if (word == null || word.trim().length() == 0) {
			return;
		}
		word = word.trim().replace(SEPARATOR, " ");
		getWords(context);
		words.remove(word);
		words.add(0, word);
		while (words.size() > MAX_WORDS) {
			words.remove(words.size() - 1);
		}
		save(context);
	}

	/** Forgets the current user's words. */
	public synchronized void clear(Context context) {
		getWords(context);
		words.clear();
		save(context);
	}

	private void save(Context context) {
		StringBuilder sb = new StringBuilder();
		for (String w : words) {
			if (sb.length() > 0) {
				sb.append(SEPARATOR);
			}
			sb.append(w);
		}
		prefs(context).edit().putString(userKey, sb.toString()).apply();
	}

	private static String currentUserKey() {
		String userId = AppConfig.getUserId();
		return userId == null || userId.length() == 0 ? "guest" : "user_" + userId;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
