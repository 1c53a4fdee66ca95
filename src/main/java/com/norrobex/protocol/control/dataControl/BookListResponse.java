/*
 * Parses a paged book-list reply that carries VIP details, and exposes its books to layout code
 * through LayoutControl. The constructor reads the header keys through JsonHelper, then turns each
 * "blist" entry into a BookInfo. getCount and getElement let a layout walk the book covers by
 * index. Any JSON error is rethrown as one JSONException with a fixed message.
 */
package com.norrobex.protocol.control.dataControl;

import com.norrobex.protocol.data.BookInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.norrobex.protocol.control.LayoutControl;
import com.norrobex.protocol.control.element.ImageElement;

/**
 * <p>Description: 书籍列表显示的响应解析协议</p>
 */
public class BookListResponse implements LayoutControl {

    private String href;
    private int funId;
    private String title;
    private int total;
    private int totalPage;
    private int currentPage;
    private int isVipUser;//是否vip用户
    private int isVipBook;//是否是vip书
    private float vipAllBookDiscount;//折扣
    private List<BookInfo> books;

    public BookListResponse(byte[] data) throws JSONException {
        String jsonStr = new String(data);
        JSONObject json = null;
        try {
            json = new JSONObject(jsonStr);
            if (json != null) {
                this.href = JsonHelper.getString("href", json);
                this.funId = JsonHelper.getInt("funid", json);
                this.title = JsonHelper.getString("title", json);
                this.total = JsonHelper.getInt("total", json);
                this.totalPage = JsonHelper.getInt("totalpage", json);
                this.currentPage = JsonHelper.getInt("currentpage", json);
                this.isVipUser = JsonHelper.getInt("isVipUser", json);
                this.isVipBook = JsonHelper.getInt("isVipBook", json);
                // The value is read as a double and cast to float. A missing key gives 0.0f, and a
                // value such as 0.85 keeps only float precision.
                this.vipAllBookDiscount = JsonHelper.getFloat("vipAllBookDiscount", json);
                parseBooks(json);
            }
        } catch (JSONException e) {
            throw new JSONException("!!!!!DCBookList解释JSON数据异常!!!!!");
        } finally {
            json = null;
            jsonStr = null;
        }
    }

    @Override
    public int getType() {
        return 20002;
    }

    /**
     * Swaps in the new list only after every entry has parsed. Without "blist", books stays null,
     * which getCount reports as 0.
     */
    public void parseBooks(JSONObject json) throws JSONException {
        if (!json.isNull("blist")) {
            JSONArray blist = json.getJSONArray("blist");
            List<BookInfo> tmplist = new ArrayList<BookInfo>();
            int length = blist.length();
            for (int i = 0; i < length; i++) {
                JSONObject item = blist.getJSONObject(i);
                tmplist.add(new BookInfo(item));
            }
            setBooks(tmplist);
        }
    }

    public float getVipAllBookDiscount() {
        return vipAllBookDiscount;
    }

    public int getIsVipUser() {
        return isVipUser;
    }

    public int getIsVipBook() {
        return isVipBook;
    }

    public String getHref() {
        return href;
    }

    public String getTitle() {
        return title;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public List<BookInfo> getBooks() {
        return books;
    }

    public void setBooks(List<BookInfo> books) {
        this.books = books;
    }

    @Override
    public int getCount() {
        // The null check lets a reply without "blist" lay out as zero items.
        return books != null ? books.size() : 0;
    }

    @Override
    public ImageElement getElement(int i) {
        // i must lie in 0..getCount()-1, and the list is read directly, so getCount must be
        // checked first when books may be null. For example, with 3 books, i = 2 returns the third
        // cover.
        return books.get(i).getCover();
    }
}
