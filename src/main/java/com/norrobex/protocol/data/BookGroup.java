/*
 * Turns one JSON object into a bookstore album. Scalar fields and a cover come from JsonHelper,
 * and the "booklist" array becomes BookInfo objects through parseBookList. All parsing happens
 * once in the constructor, and a null input or a JSONException leaves the unparsed fields at their
 * Java defaults.
 */
package com.norrobex.protocol.data;

import com.norrobex.protocol.control.dataControl.JsonHelper;
import com.norrobex.protocol.control.element.ImageElement;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//书城封面专辑
public class BookGroup
{
    private int id;
    private String name;
    private ImageElement cover;
    private int midId;//体裁Id
    private int largeId;//题材Id
    private long color;//背景颜色
    private int css;//背景颜色模板
    private String imgSrc;

    private List<BookInfo> bookList;//专辑里的书籍列表

    public String getImgSrc()
	{
		return imgSrc;
	}

	public BookGroup(JSONObject dataJson)
    {
        if (dataJson != null)
        {
            try
            {
                id = JsonHelper.getInt("id", dataJson);
                name = JsonHelper.getString("name", dataJson);
                cover = JsonHelper.newListItem(dataJson);
                // The book list is parsed before midid, largeid, color, css and imgsrc, so a
                // malformed list entry ends the constructor early and leaves those five at 0 or
                // null.
                this.parseBookList(dataJson);
                this.midId = JsonHelper.getInt("midid", dataJson);
                this.largeId = JsonHelper.getInt("largeid", dataJson);
                this.color = JsonHelper.getLong("color", dataJson);
                // 未下发颜色时使用默认背景色
                if(color==-1)
                	color=1249329L;
                this.css = JsonHelper.getInt("css", dataJson);
                this.imgSrc = JsonHelper.getString("imgsrc", dataJson);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 专辑里的书籍列表
     */
    public void parseBookList(JSONObject dataJson) throws JSONException
    {
        // A missing or JSON-null "booklist" returns early without calling setBookList, so bookList
        // stays null rather than becoming an empty list; an empty array gives an empty list.
        if (dataJson.isNull("booklist"))
        {
            return;
        }
        JSONArray jsonArray = dataJson.getJSONArray("booklist");
        List<BookInfo> list = new ArrayList<BookInfo>();
        int length = jsonArray.length();
        JSONObject tmpJsonObject ;
        for (int i = 0; i < length; i++)
        {
            // getJSONObject throws if an element is not an object, and the exception propagates to
            // the constructor's catch.
            tmpJsonObject = jsonArray.getJSONObject(i);
            BookInfo bookInfo = new BookInfo(tmpJsonObject);
            list.add(bookInfo);
        }
        setBookList(list);
    }


    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public ImageElement getCover()
    {
        return cover;
    }

    public void setBookList(List<BookInfo> bookList)
    {
        this.bookList = bookList;
    }
    public int getMidId()
    {
        return midId;
    }

    public int getLargeId()
    {
        return largeId;
    }

    public long getColor() {
        return color;
    }

    public int getCss() {
        return css;
    }
}
