package jb.activity.mbook.business.comic;

import android.text.TextUtils;

import com.norrobex.protocol.control.dataControl.JsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The chapter catalog of one comic as the catalog request answers it, page after page:
 * {"data":{"chapters":[{"chapterName","chapterUrl"}...],"lattestChapter":{...},"totalPages":N}}
 * ("lattestChapter" spelled as in ComicDetail). Unparsable text leaves what was held.
 */
public class ComicCatalog {

    /** One chapter: its title and the address of its pages. */
    public static class Chapter {
        private String name;
        private String url;

        Chapter(JSONObject json) throws JSONException {
            name = JsonHelper.getString("chapterName", json);
            url = JsonHelper.getString("chapterUrl", json);
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }

    private List<Chapter> chapters = new ArrayList<Chapter>();
    private Chapter latestChapter;
    private int totalPages;

    /** The first page of the catalog. */
    public ComicCatalog(String json) {
        update(json);
    }

    /** Appends the chapters of a later page; the latest chapter and the page count follow the newest page. */
    public void update(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject data = new JSONObject(json).getJSONObject("data");
            JSONArray list = data.optJSONArray("chapters");
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    chapters.add(new Chapter(list.getJSONObject(i)));
                }
            }
            JSONObject latest = data.optJSONObject("lattestChapter");
            if (latest != null) {
                latestChapter = new Chapter(latest);
            }
            totalPages = JsonHelper.getInt("totalPages", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public List<Chapter> getChapters() {
        return chapters;
    }

    /** Null when the catalog names none. */
    public Chapter getLatestChapter() {
        return latestChapter;
    }

    public int getTotalPages() {
        return totalPages;
    }
}
