/*
 * Builds a comic detail model from JSON. The string constructor reads the "data" object for every
 * text field, the preview image array and a list of recommended comics. The JSONObject constructor
 * reads an already unwrapped object and fills only the basic fields and the preview images.
 * Parsing runs top to bottom inside one try block, so a failure partway leaves the fields read so
 * far set and the rest null. The getters return those fields as they are, including nulls.
 */
package jb.activity.mbook.business.comic;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.norrobex.protocol.control.dataControl.JsonHelper;

/**
 * 漫画详情
 */
public class ComicDetail {

    /**
     * 漫画ID
     */
    private String comicId;
    /**
     * 漫画名称
     */
    private String comicName;
    /**
     * 漫画封面
     */
    private String comicCover;
    /**
     * 作者
     */
    private String author;
    /**
     * 章节费
     */
    private String price;
    /**
     * 状态
     */
    private String status;
    /**
     * 连载到第几话
     */
    private String latestChapter;
    /**
     * 漫画简介
     */
    private String introduction;
    /**
     * 第一话链接
     */
    private String firstChapterUrl;
    /**
     * 预览图片
     */
    private String[] previewImages;
    /**
     * 推荐漫画
     */
    private ArrayList<RecommendComic> recommendComics;

    /**
     * Expects the full response text with the detail nested under "data"; null or empty text
     * leaves every field null.
     */
    public ComicDetail(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // The variable is reused: from here on it points at the inner "data" object, and
                // later at each recommendation entry.
                jsonObject = jsonObject.getJSONObject("data");

                comicId = JsonHelper.getString("comicId", jsonObject);
                comicName = JsonHelper.getString("comicName", jsonObject);
                comicCover = JsonHelper.getString("comicCover", jsonObject);
                author = JsonHelper.getString("author", jsonObject);
                price = JsonHelper.getString("price", jsonObject);
                status = JsonHelper.getString("status", jsonObject);
                // The JSON key is spelled "lattestChapter", and RecommendComic reads the same key.
                latestChapter = JsonHelper.getString("lattestChapter", jsonObject);
                introduction = JsonHelper.getString("introduction", jsonObject);
                firstChapterUrl = JsonHelper.getString("firstChapterUrl", jsonObject);

                // org.json getJSONArray throws when the key is missing or is not an array, so a
                // response without "previewImages" stops parsing here and leaves previewImages and
                // recommendComics null. An empty array also leaves previewImages null rather than
                // a zero-length array.
                JSONArray jsonArray = jsonObject.getJSONArray("previewImages");
                if (jsonArray != null && jsonArray.length() > 0) {
                    previewImages = new String[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        previewImages[i] = jsonArray.getString(i);
                    }
                }

                // Entries are created with the no-argument RecommendComic constructor and filled
                // through its package-private fields, copying the same five keys that
                // RecommendComic(JSONObject) reads.
                jsonArray = jsonObject.getJSONArray("recommendComics");
                if (jsonArray != null && jsonArray.length() > 0) {
                    recommendComics = new ArrayList<RecommendComic>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Overwrites jsonObject with the i-th entry. All of the detail's own
                        // fields are read before this loop, so any new detail field must be read
                        // above it.
                        jsonObject = jsonArray.getJSONObject(i);
                        RecommendComic recommendComic = new RecommendComic();
                        recommendComic.comicId = JsonHelper.getString("comicId", jsonObject);
                        recommendComic.comicName = JsonHelper.getString("comicName", jsonObject);
                        recommendComic.comicCover = JsonHelper.getString("comicCover", jsonObject);
                        recommendComic.author = JsonHelper.getString("author", jsonObject);
                        recommendComic.latestChapter = JsonHelper.getString("lattestChapter", jsonObject);
                        recommendComics.add(recommendComic);
                    }
                }
            } catch (Exception e) {
                // Errors are printed and swallowed, so callers get a partly filled object instead
                // of an exception.
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Takes the detail object directly, with no "data" wrapper. introduction, firstChapterUrl and
     * recommendComics are not read and stay null, and a null argument leaves every field null.
     */
    public ComicDetail(JSONObject jobj) {
        if (jobj != null) {
            try {
                comicId = JsonHelper.getString("comicId", jobj);
                comicName = JsonHelper.getString("comicName", jobj);
                comicCover = JsonHelper.getString("comicCover", jobj);
                author = JsonHelper.getString("author", jobj);
                price = JsonHelper.getString("price", jobj);
                status = JsonHelper.getString("status", jobj);
                latestChapter = JsonHelper.getString("lattestChapter", jobj);

                JSONArray jsonArray = jobj.getJSONArray("previewImages");
                if (jsonArray != null && jsonArray.length() > 0) {
                    previewImages = new String[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        previewImages[i] = jsonArray.getString(i);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getComicName() {
        return comicName;
    }

    /**
     * 
     * @return 漫画封面
     */
    public String getComicCover() {
        return comicCover;
    }

    /**
     * 
     * @return 作者
     */
    public String getAuthor() {
        return author;
    }

    /**
     * 
     * @return 章节费
     */
    public String getPrice() {
        return price;
    }

    /**
     * @return 更新至多少话
     * */
    public String getLatestChapter() {
        return latestChapter;
    }

    /**
     * 
     * @return 漫画简介
     */
    public String getIntroduction() {
        return introduction;
    }
    
    /**
     * 直接开始阅读时的url
     */
    public String getFirstChapterUrl() {
        return firstChapterUrl;
    }

    /**
     * 
     * @return 推荐漫画
     */
    public ArrayList<RecommendComic> getRecommendComics() {
        return recommendComics;
    }

}
