/*
 * Holds one recommended comic entry. It is filled either from a JSON object by the JSONObject
 * constructor, or through its package-private fields after the no-argument constructor, as
 * ComicDetail does.
 */
package jb.activity.mbook.business.comic;

import org.json.JSONException;
import org.json.JSONObject;

import com.norrobex.protocol.control.dataControl.JsonHelper;

public class RecommendComic {

    /**
     * Fields are package-private so ComicDetail, in the same package, can set them without
     * setters.
     */
    String comicId;
    /**
     * 漫画名
     */
    String comicName;
    /**
     * 封面图
     */
    String comicCover;
    /**
     * 作者
     */
    String author;
    /**
     * 连载到第几话
     */
    String latestChapter;

    public RecommendComic() {

    }

    /**
     * A null object leaves every field null. The latest chapter comes from the key
     * "lattestChapter", the same key ComicDetail reads.
     */
    public RecommendComic(JSONObject jobj) throws JSONException {
        if (jobj != null) {
            comicId = JsonHelper.getString("comicId", jobj);
            comicName = JsonHelper.getString("comicName", jobj);
            comicCover = JsonHelper.getString("comicCover", jobj);
            author = JsonHelper.getString("author", jobj);
            latestChapter = JsonHelper.getString("lattestChapter", jobj);
        }
    }

    public String getComicId() {
        return comicId;
    }

    public String getComicName() {
        return comicName;
    }

    public String getComicCover() {
        return comicCover;
    }

    public String getAuthor() {
        return author;
    }

    public String getLatestChapter() {
        return latestChapter;
    }

}
