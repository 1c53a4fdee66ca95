/*
 * Builds and sends the HTTP requests for topic comments: fetching a page, posting a comment or
 * reply, and praising a comment, all on paths under /v1/topic/{topicId}. The two write calls need
 * a sign from buildSign, which requires a logged-in user. When the user id is missing they return
 * without sending, and the listener is never called.
 */
package jb.activity.mbook.business.topic;

import android.content.Context;
import android.text.TextUtils;

import com.norrobex.net.HttpRequest;
import com.norrobex.net.RequestListener;
import com.norrobex.protocol.ProtocolType;
import com.norrobex.protocol.data.UserInfo;
import com.norrobex.user2.UserInfoManager;
import com.norrobex.util2.FileNameResolver;

import java.io.UnsupportedEncodingException;

public class TopicCommentApi {

    /**
     * Lazily created single shared instance.
     */
    private static TopicCommentApi instance;

    private TopicCommentApi() {

    }

    public static TopicCommentApi getInstance() {
        if (instance == null) {
            instance = new TopicCommentApi();
        }
        return instance;
    }

    /**
     * Requests one page of comments, with page and size added as parameters. An empty topic id or
     * null listener returns with no request and no callback.
     */
    public void loadComments(Context context, String topicId, int page, int size, RequestListener listener) {
        if (TextUtils.isEmpty(topicId) || listener == null) {
            return;
        }
        HttpRequest request = new HttpRequest();
        request.setMethod(HttpRequest.HttpMethod.GET);
        request.setProtocolType(ProtocolType.PROTOCOL_JSON_PARSRE);
        request.setContentType("application/json;charset=utf-8");
        request.setUrl("/v1/topic/" + topicId + "/comment?");
        request.addParam("page", page);
        request.addParam("size", size);
        request.setTag("topic_comment_data");
        request.setListener(listener);
        request.send();
    }

    public void deliverComment(String topicId, String commentId, String content,
                               RequestListener listener) {
        if (TextUtils.isEmpty(topicId) || listener == null) {
            return;
        }
        String sign = buildSign("topic_deliver_comment", topicId, commentId);
        if (TextUtils.isEmpty(sign)) {
            return;
        }
        HttpRequest request = new HttpRequest();
        request.setMethod(HttpRequest.HttpMethod.POST);
        request.setContentType("application/json;charset=utf-8");
        request.setProtocolType(ProtocolType.PROTOCOL_JSON_PARSRE);
        request.setUrl("/v1/topic/" + topicId + "/comment?");
        request.addBodyParam("content", content);
        request.addBodyParam("sign", sign);
        // replyCommentId is sent only for a reply; a top-level comment omits it, and the sign does
        // not include it.
        if (!TextUtils.isEmpty(commentId)) {
            request.addBodyParam("replyCommentId", commentId + "");
        }
        request.setTag("topic_deliver_comment");
        request.setListener(listener);
        request.send();
    }

    public void praiseComment(String topicId, String commentId,
                              RequestListener listener) {
        if (TextUtils.isEmpty(topicId) || listener == null) {
            return;
        }
        String sign = buildSign("topic_praise_comment", topicId, commentId);
        if (TextUtils.isEmpty(sign)) {
            return;
        }
        HttpRequest request = new HttpRequest();
        request.setMethod(HttpRequest.HttpMethod.POST);
        request.setContentType("application/json;charset=utf-8");
        request.setProtocolType(ProtocolType.PROTOCOL_JSON_PARSRE);
        // The comment id is part of both the path and the sign, and the sign is sent under the
        // body key data.
        request.setUrl("/v1/topic/" + topicId + "/comment/praise/" + commentId + "?");
        request.addBodyParam("data", sign);
        request.setTag("topic_praise_comment");
        request.setListener(listener);
        request.send();
    }

    /**
     * Concatenates android, the user's gg id, the topic id, the comment id for praises only, and a
     * fixed suffix for each type, then encodes the result with FileNameResolver.encode. Returns
     * null when there is no user gg, when the type is empty or unknown, or when encoding throws.
     */
    private String buildSign(String type, String topicId, String commentId) {
        String sign = null;
        String gg = null;
        UserInfoManager manager = UserInfoManager.getInstance();
        if (manager != null) {
            UserInfo user = manager.getUser();
            if (user != null && !TextUtils.isEmpty(user.getGg())) {
                gg = user.getGg();
            }
        }
        if (TextUtils.isEmpty(gg)) {
            return sign;
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append("android");
        if (!TextUtils.isEmpty(type)) {
            if (type.equals("topic_deliver_comment")) {
                buffer.append(gg).append(topicId).append("YOUR_TOPIC_COMMENT_SALT");
            } else if (type.equals("topic_praise_comment")) {
                buffer.append(gg).append(topicId).append(commentId).append("YOUR_TOPIC_COMMENT_PRAISE_SALT");
            } else {
                return sign;
            }
            try {
                sign = FileNameResolver.encode(buffer.toString(), false);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return sign;
    }
}
