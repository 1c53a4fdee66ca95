/*
 * Bottom-sheet dialog that shares a book page to a WeChat chat or to Moments. Callers first call
 * setShareParams; show displays the dialog only if those parameters were accepted. A button click
 * picks the WeChat scene and shareType, then requests a share url from the server if the network
 * is up. onResponse parses a ShareInfo and posts to a handler. The handler builds a webpage
 * message, sends it through the WeChat API and dismisses the dialog.
 */
package jb.activity.mbook.business.share;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.net.HttpRequest;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestListener;
import com.norrobex.protocol.ProtocolType;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.ControlKey;
import com.norrobex.util2.ImageLoader;
import com.norrobex.util2.LogUtil;
import com.norrobex.util2.NetworkUtil;
import com.norrobex.util2.ToastUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import jb.activity.mbook.R;
import jb.activity.mbook.utils.WechatConfig;
import com.jb.util.ImageUtil;

public class ShareDialog extends Dialog implements View.OnClickListener, RequestListener, ImageLoader.ImageLoadListener {
    private TextView friendButton;
    private TextView momentsButton;
    private ImageLoader shareManager;
    /**
     * Set by setShareParams and checked by show, so a dialog without valid parameters never
     * appears.
     */
    private boolean enabled = false;
    private Bitmap thumbnail;
    /**
     * Sent to the server as "action". Only action 1 takes a book id, from args[0].
     */
    private int action;
    private String bookId;
    private int shareType; // 1 微信好友 2 朋友圈
    private int scene = SendMessageToWX.Req.WXSceneSession; // 0:聊天类型 1:朋友圈
    private ShareInfo shareInfo;

    public ShareDialog(Context context) {
        super(context, R.style.dialog_tran);
        getWindow().setGravity(Gravity.BOTTOM);
        // Window features must be requested before setContentView below, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        // 设置窗口动画
        getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        // 自定义布局
        View view = getLayoutInflater().inflate(R.layout.layout_share_dialog, null);
        setContentView(view);
        // 设置宽高
        android.view.WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        friendButton = (TextView) view.findViewById(R.id.tv_share_friend);
        momentsButton = (TextView) view.findViewById(R.id.tv_share_moments);
        friendButton.setOnClickListener(this);
        momentsButton.setOnClickListener(this);
        shareManager = ImageLoader.getInstance();
    }

    public void setShareParams(int action, String... args) {
        // Example: setShareParams(1, "42") enables sharing with bookId "42". setShareParams(2)
        // with no args, or any call with action -1, disables it.
        if (action == -1 || args == null || args.length <= 0) {
            enabled = false;
            return;
        }
        enabled = true;
        this.action = action;
        if (this.action == 1) {
            this.bookId = args[0];
        }
        LogUtil.log("Share2Dialog", "action = " + action + " bookId = " + this.bookId);
    }

    public void requestShareUrl() {
        HttpRequest r = new HttpRequest();
        r.setMethod(HttpRequest.HttpMethod.GET);
        r.setUrl(AppConfig.baseUrl + AppConfig.apiPath + "/H5/shareUrl");
        r.addParam("action", action);
        r.addParam("bookId", bookId);
        r.addParam("shareType", shareType);
        r.setProtocolType(ProtocolType.PROTOCOL_JSON_PARSRE);
        r.setListener(this);
        LogUtil.log("Share2Dialog", "url : " + r.getUrl());
        r.send();
    }

    private String buildTransactionId(String type) {
        // Example: "webpage" gives "webpage" followed by the current milliseconds; null gives the
        // milliseconds alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    protected void sendToWeChat(ShareInfo info) {
        if (info != null) {
            WXWebpageObject wxObj = new WXWebpageObject();
            wxObj.webpageUrl = info.getUrl();

            WXMediaMessage msg = new WXMediaMessage(wxObj);
            msg.title = info.getSpecialTitle();
            msg.description = info.getDetail();
            byte[] bytes = ImageUtil.getBytes(info.getImageMid());
            // If the mid image yields no bytes, the bundled push drawable is encoded and used as
            // the thumbnail.
            msg.thumbData = bytes == null ?
                    ImageUtil.getBytes(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.push), true) : bytes;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransactionId("webpage");
            req.message = msg;
            req.scene = scene;
            WXAPIFactory.createWXAPI(getContext(), WechatConfig.getAppId()).sendReq(req);
        }
        // The dialog closes even when info is null, so nothing is sent in that case.
        dismiss();
    }

    @Override
    public void show() {
        // While sharing is disabled, show does nothing.
        if (enabled) {
            super.show();
        }
    }

    @Override
    public void onClick(View v) {
        // Each button sets both the WeChat scene and the shareType sent to the server, so the two
        // values stay in step.
        if (v == friendButton) { // 微信好友
            this.scene = SendMessageToWX.Req.WXSceneSession;
            this.shareType = 1;
        } else if (v == momentsButton) { // 朋友圈
            this.scene = SendMessageToWX.Req.WXSceneTimeline;
            this.shareType = 2;
        }
        if (NetworkUtil.isAvailable()) {
            requestShareUrl();
        } else {
            // Without a network, only a toast is shown; no request is made and the dialog stays
            // open.
            ToastUtil.show(getContext(), R.string.net_error_tip);
        }
    }

    @Override
    public void onResponse(ProtocolRequest protocolRequest, Control info) {
        if (info != null && info instanceof ControlKey) {
            ControlKey c = (ControlKey) info;
            shareInfo = new ShareInfo(c.getKey());
            // Sending goes through the handler, so sendToWeChat runs on the thread whose Looper
            // the handler was bound to, not in the network callback.
            handler.obtainMessage().sendToTarget();
            LogUtil.log("Share2Dialog", "data : "
                    + shareInfo.toString());
        }
    }

    @Override
    public void onNetworkError(ProtocolRequest protocolRequest) {

    }

    @Override
    public void onError(ProtocolRequest protocolRequest) {
        // Errors are only logged; the dialog stays open and the user can tap again.
        LogUtil.log("Share2Dialog", "code : "
                + protocolRequest.getStatusCode());
    }

    @Override
    public void onFinish(ProtocolRequest protocolRequest) {

    }

    @Override
    public boolean isCanceled() {
        return false;
    }

    @Override
    public void onImageLoaded(Bitmap b, String reqUrl) {
        if (b != null) {
            thumbnail = b;
        }
    }

    /**
     * Built during construction, so it binds to the Looper of the thread that created the dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            sendToWeChat(shareInfo);
        }
    };
}
