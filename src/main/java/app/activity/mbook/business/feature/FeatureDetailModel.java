/*
 * Holds one book entry of a feature detail list, filled field by field from a JSONObject through
 * JsonHelper lookups. Only some fields have getters: book id, name, author, detail, total price,
 * the VIP and free flags, and the mid-size cover. FeatureDetailAdapter reads the name, author,
 * detail and mid cover. The remaining fields can be seen only through toString. There are no
 * setters, so the values are fixed once the constructor returns.
 */
package app.activity.mbook.business.feature;

import com.norrobex.protocol.control.dataControl.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class FeatureDetailModel {
    /**
     * 书籍bookid
     */
    private int bookId;
    /**
     * 书名
     */
    private String bookName;
    /**
     * 作者
     */
    private String author;
    /**
     * 封面url
     */
    private String imgSrc;
    /**
     * 内容介绍
     */
    private String detail;
    /**
     * 状态
     */
    private int status;
    /**
     * 来源
     */
    private String source;
    /**
     * sourceid
     */
    private int sourceId;
    /**
     * 类型
     */
    private String type;
    /**
     * typeid
     */
    private int typeId;
    /**
     * 价格
     */
    private float price;
    /**
     * 总价
     */
    private float allPrice;
    /**
     * 最近id
     */
    private int newestId;
    /**
     * 最近书名
     */
    private String newestName;
    /**
     * 最近发布时间（更新时间）
     */
    private String newestTime;
    /**
     * 是不是vip
     */
    private int isVip;
    /**
     * 是否免费
     */
    private int isFree;
    /**
     * 总字数
     */
    private String wordSum;
    /**
     * vip总字数
     */
    private String vipWordSum;
    /**
     * 全部阅读人数
     */
    private String readAllCount;
    /**
     * comcount
     */
    private String comCount;
    /**
     * 单价
     */
    private float unitPrice;
    /**
     * 按钮状态
     */
    private int btnStatus;
    /**
     * 封面url-mid
     */
    private String imageMid;
    /**
     * 封面url-high
     */
    private String imageHigh;

    /**
     * 专题详情数据封装实体
     * @param json
     * @throws JSONException
     */
    public FeatureDetailModel(JSONObject json) throws JSONException {
        // A null object raises no error and leaves every field at its Java default: 0 for ints and
        // floats and null for strings, so the getters then return 0 or null.
        if (json != null) {
            // These keys are spelled out separately from the field names, so renaming a field does
            // not change the key that is read.
            bookId = JsonHelper.getInt("bookid", json);
            bookName = JsonHelper.getString("bookname", json);
            author = JsonHelper.getString("author", json);
            // imgSrc is parsed but has no getter; the detail adapter takes its cover from imagemid
            // instead.
            imgSrc = JsonHelper.getString("imgsrc", json);
            detail = JsonHelper.getString("detail", json);
            status = JsonHelper.getInt("status", json);
            source = JsonHelper.getString("source", json);
            sourceId = JsonHelper.getInt("sourceid", json);
            type = JsonHelper.getString("type", json);
            typeId = JsonHelper.getInt("typeid", json);
            // Prices are stored as floats, so a value like 0.1 is held only approximately and
            // should not be compared for exact equality.
            price = JsonHelper.getFloat("price", json);
            allPrice = JsonHelper.getFloat("allprice", json);
            newestId = JsonHelper.getInt("newestid", json);
            newestName = JsonHelper.getString("newestname", json);
            newestTime = JsonHelper.getString("newesttime", json);
            isVip = JsonHelper.getInt("isvip", json);
            isFree = JsonHelper.getInt("isfree", json);
            wordSum = JsonHelper.getString("wordsum", json);
            // Unlike its neighbours, this key starts with an upper-case letter; JSONObject keys
            // are case sensitive, so "vipwordsum" would not match it.
            vipWordSum = JsonHelper.getString("VipWordSum", json);
            readAllCount = JsonHelper.getString("readallcount", json);
            comCount = JsonHelper.getString("comcount", json);
            unitPrice = JsonHelper.getFloat("unitprice", json);
            // This is a mixed-case key and it is read exactly as written; changing its case would
            // stop it from matching.
            btnStatus = JsonHelper.getInt("btnStatus", json);
            imageMid = JsonHelper.getString("imagemid", json);
            imageHigh = JsonHelper.getString("imagehigh", json);
        }
    }

    /**
     * 获取bookid
     *
     * @return
     */
    public int getBookId() {
        return bookId;
    }

    /**
     * 获取书名
     *
     * @return
     */
    public String getBookName() {
        return bookName;
    }

    /**
     * 获取作者
     *
     * @return
     */
    public String getAuthor() {
        return author;
    }

    public String getDetail() {
        return detail;
    }

    public float getAllPrice() {
        return allPrice;
    }

    /**
     * Returns the raw int flag; this class gives its values no meaning and does not convert it to
     * a boolean.
     */
    public int getIsVip() {
        return isVip;
    }

    public int getIsFree() {
        return isFree;
    }

    public String getImageMid() {
        return imageMid;
    }

    /**
     * Lists every field, including those without getters, so this is the only way to see status,
     * source, type, word counts and the high cover from outside the class. Most labels reuse the
     * lowercase JSON key names rather than the field names.
     */
    @Override
    public String toString() {
        return "FeatureDetailModel{" +
                "bookid=" + bookId +
                ", bookname='" + bookName + '\'' +
                ", author='" + author + '\'' +
                ", imgsrc='" + imgSrc + '\'' +
                ", detail='" + detail + '\'' +
                ", status=" + status +
                ", source='" + source + '\'' +
                ", sourceid=" + sourceId +
                ", type='" + type + '\'' +
                ", typeid=" + typeId +
                ", price=" + price +
                ", allprice=" + allPrice +
                ", newestid=" + newestId +
                ", newestname='" + newestName + '\'' +
                ", newesttime='" + newestTime + '\'' +
                ", isvip=" + isVip +
                ", isfree=" + isFree +
                ", wordsum='" + wordSum + '\'' +
                ", vipwordsum='" + vipWordSum + '\'' +
                ", readallcount='" + readAllCount + '\'' +
                ", comcount='" + comCount + '\'' +
                ", unitprice=" + unitPrice +
                ", btnStatus=" + btnStatus +
                ", imageMid='" + imageMid + '\'' +
                ", imageHeight='" + imageHigh + '\'' +
                '}';
    }
}
