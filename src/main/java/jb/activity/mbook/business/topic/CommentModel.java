/*
 * Holds one topic comment read from a JSON object, plus display state set by the list code: its
 * section, whether it heads that section, and whether the user has praised it. The JSON fields are
 * read once in the constructor; afterwards only the id, praise count and display flags can change.
 */
package jb.activity.mbook.business.topic;

import org.json.JSONException;
import org.json.JSONObject;

import com.norrobex.protocol.control.dataControl.JsonHelper;

public class CommentModel {

    /**
     * Section codes for dataType; the adapter shows a header above the first comment of either
     * section.
     */
    public static final int DATA_TYPE_HOT = 1;
    public static final int DATA_TYPE_NEW = 2;
    private int commentId;
    private String commenterId;
    private String nickname;
    private String avatar;
    private String scoreLevel;
    private String storey;
    private String content;
    private String replyToId;
    private String replyToNickname;
    private String replyToScoreLevel;
    private String replyToStorey;
    private String replyContent;
    private int praiseNum;
    private int replyNum;
    private String commentTime;

    /**
     * Defaults to the hot section and not first, so a comment shows no header unless setFirst is
     * called.
     */
    private int dataType = DATA_TYPE_HOT;
    private boolean isFirst = false;
    private boolean isPraised = false;

    /**
     * Reads each field through JsonHelper by its server key; a null object leaves every field at
     * its default (null strings, zero numbers). The commenterGg key feeds commenterId, which the
     * adapter masks when no nickname is present.
     */
    public CommentModel(JSONObject json) throws JSONException {
        if (json != null) {
            commentId = JsonHelper.getInt("commentId", json);
            commenterId = JsonHelper.getString("commenterGg", json);
            nickname = JsonHelper.getString("commenterNickName", json);
            scoreLevel = JsonHelper.getString("commenterScoreLevel", json);
            storey = JsonHelper.getString("commenterStorey", json);
            avatar = JsonHelper.getString("commenterAvatar", json);
            content = JsonHelper.getString("content", json);
            replyToId = JsonHelper.getString("replyTo", json);
            replyToNickname = JsonHelper.getString("replyToUserNickName", json);
            replyToScoreLevel = JsonHelper.getString("replyToUserScoreLevel", json);
            replyContent = JsonHelper.getString("replyCommentContent", json);
            replyToStorey = JsonHelper.getString("replyToUserStorey", json);
            praiseNum = JsonHelper.getInt("praiseNum", json);
            replyNum = JsonHelper.getInt("replyNum", json);
            commentTime = JsonHelper.getString("commentTime", json);
        }
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    /**
     * Also set by the adapter when praiseCounts holds this comment's id; a praised comment gets a
     * disabled praise button.
     */
    public void setPraised(boolean isPraised) {
        this.isPraised = isPraised;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    /**
     * Adds one to the local count only; nothing here sends a praise to the server.
     */
    public void incrementPraiseNum() {
        this.praiseNum++;
    }

    public int getCommentId() {
        return commentId;
    }

    public String getCommenterId() {
        return commenterId;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getScoreLevel() {
        return scoreLevel;
    }

    public String getStorey() {
        return storey;
    }

    public String getContent() {
        return content;
    }

    public String getReplyToId() {
        return replyToId;
    }

    public String getReplyToStorey() {
        return replyToStorey;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public int getDataType() {
        return dataType;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public boolean isPraised() {
        return isPraised;
    }

    public String getNickname() {
        return nickname;
    }

    public String getReplyToNickname() {
        return replyToNickname;
    }


    /**
     * Most labels are the JSON key names rather than the field names; content appears as
     * commentContent and isPraised as isPraise.
     */
    @Override
    public String toString() {
        return "TopicCommentsModel{" +
                "commentId=" + commentId +
                ", commenterGg='" + commenterId + '\'' +
                ", commenterNickName='" + nickname + '\'' +
                ", commenterAvatar='" + avatar + '\'' +
                ", commenterScoreLevel='" + scoreLevel + '\'' +
                ", commenterStorey='" + storey + '\'' +
                ", commentContent='" + content + '\'' +
                ", replyTo='" + replyToId + '\'' +
                ", replyToUserNickName='" + replyToNickname + '\'' +
                ", replyToUserScoreLevel='" + replyToScoreLevel + '\'' +
                ", replyToUserStorey='" + replyToStorey + '\'' +
                ", replyCommentContent='" + replyContent + '\'' +
                ", praiseNum=" + praiseNum +
                ", replyNum=" + replyNum +
                ", commentTime='" + commentTime + '\'' +
                ", dataType=" + dataType +
                ", isFirst=" + isFirst +
                ", isPraise=" + isPraised +
                '}';
    }

}
