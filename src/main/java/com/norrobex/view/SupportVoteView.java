/*
 * Shows a two-option poll. Two images stand for choices 0 and 1, a single progress bar shows
 * choice 0's share of their combined votes, and two texts show the counts. setData stores the
 * DcRecList and either shows the cached VoteQuestion or fetches it. The reply is parsed on the UI
 * thread and cached back into voteData. Once a question with at least two choices is loaded,
 * tapping an image calls vote. vote refuses if the user already voted or has no user id, and
 * otherwise posts that single choice. On SUCCESS it bumps the local count and marks the question
 * voted, and the voting flag blocks overlapping posts until onFinish clears it.
 */
package com.norrobex.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norrobex.AppConfig;
import com.norrobex.net.HttpRequest;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestListener;
import com.norrobex.protocol.ProtocolType;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.ControlKey;
import com.norrobex.protocol.control.dataControl.DcRecList;
import com.norrobex.protocol.data.VoteChoice;
import com.norrobex.protocol.data.VoteQuestion;
import com.norrobex.util2.DensityUtil;
import com.norrobex.util2.FileNameResolver;
import com.norrobex.util2.LogUtil;
import com.norrobex.util2.ToastUtil;

import java.io.UnsupportedEncodingException;

import jb.activity.mbook.R;
import jb.activity.mbook.business.login.UserLoginActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportVoteView extends FrameLayout implements View.OnClickListener, RequestListener {
    /**
     * Network callbacks cast this context to Activity to reach runOnUiThread, so it must be an
     * Activity.
     */
    private Context context;
    private TextView titleText;
    private TextView option1Text;
    private TextView option2Text;
    private TextView num1Text;
    private TextView num2Text;
    private ProgressBar progressBar;
    private ImageView option1Image;
    private ImageView option2Image;

    private DcRecList voteData;
    /** True while a vote is being sent, so a second tap does not send it again. */
    private boolean voting;
    /**
     * The question parsed from the last GET reply; the same object is also stored into voteData.
     */
    private VoteQuestion voteInfo;

    public SupportVoteView(Context context) {
        super(context);
        initViews(context);
    }

    public SupportVoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        // Passing this as root attaches the inflated layout directly to this frame, which the
        // findViewById calls below rely on.
        inflate(this.context, R.layout.layout_support_vote_view, this);
        setBackgroundResource(R.color.white);
        setPadding(DensityUtil.dip2px(this.context, 10.0F), 1, DensityUtil.dip2px(this.context, 10.0F),
                DensityUtil.dip2px(this.context, 8.0F));
        titleText = (TextView) findViewById(R.id.mTextViewSupportTitle);
        option1Text = (TextView) findViewById(R.id.mTextViewSuppor1);
        option2Text = (TextView) findViewById(R.id.mTextViewSuppor2);
        num1Text = (TextView) findViewById(R.id.mTextViewSupportNum1);
        num2Text = (TextView) findViewById(R.id.mTextViewSupportNum2);
        progressBar = (ProgressBar) findViewById(R.id.mProgressBarSupport);
        option1Image = (ImageView) findViewById(R.id.mImageViewSupport1);
        option2Image = (ImageView) findViewById(R.id.mImageViewSupport2);
        option1Image.setOnClickListener(this);
        option2Image.setOnClickListener(this);
    }

    public void setData(DcRecList bean) {
        if (bean != null) {
            voteData = bean;
            titleText.setText("" + this.voteData.getTitle());
            // With no cached question a fetch starts and the option texts stay as inflated;
            // otherwise the cached question is shown without a request.
            if (this.voteData.getRequest() == null) {
                loadVoteData();
            } else {
                showOptions(voteData.getRequest());
            }
        }
    }

    /**
     * Needs voteData set, because the URL path uses its description. The reply arrives in this
     * view's onResponse.
     */
    public void loadVoteData() {
        HttpRequest mHttpRequest = new HttpRequest();
        mHttpRequest.setMethod(HttpRequest.HttpMethod.GET);
        mHttpRequest.setUrl("/v1/question/" + this.voteData.getDescription() + "?");
        mHttpRequest.setHeader("gg", AppConfig.getUserId());
        mHttpRequest.setProtocolType(ProtocolType.PROTOCOL_JSON_PARSRE);
        mHttpRequest.setContentType("application/json;charset=utf-8");
        mHttpRequest.setListener(this);
        mHttpRequest.send();
    }

    @Override
    public void onResponse(ProtocolRequest request, final Control control) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ControlKey controlKey = (ControlKey) control;
                // A null control or empty reply text ends the callback without touching the views.
                if (controlKey == null) {
                    return;
                }
                String data = controlKey.getKey();
                if (data == null || "".equals(data)) {
                    return;
                }
                LogUtil.log("VoteLayout", data);
                parseResponse(data);
            }
        });
    }

    @Override
    public void onFinish(ProtocolRequest request) {

    }

    @Override
    public void onError(ProtocolRequest request) {
        ToastUtil.show(context, R.string.net_error_tip);
    }

    @Override
    public void onNetworkError(ProtocolRequest request) {

    }

    @Override
    public boolean isCanceled() {
        return false;
    }

    /**
     * Malformed JSON is logged and the card stays unchanged. On success, the parsed question
     * becomes the cached request that onClick and vote read.
     */
    private void parseResponse(String data) {
        try {
            JSONObject mJSONObject = new JSONObject(data);
            voteInfo = new VoteQuestion(mJSONObject);
            this.voteData.setRequest(voteInfo);
            showOptions(voteInfo);
        } catch (JSONException e) {
            LogUtil.log("VoteLayout", "投票控件数据解析异常！！！");
            e.printStackTrace();
        }
    }

    private void showOptions(VoteQuestion voteInfo2) {
        // Nothing is drawn for fewer than two choices, and any choices past the second are
        // ignored.
        if (voteInfo2.getChoices().size() > 1) {
            option1Text.setText(voteInfo2.getChoices().get(0).getContent());
            option2Text.setText(voteInfo2.getChoices().get(1).getContent());
            updateProgress();
        }
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored until a question with at least two choices is loaded. Image 1 maps to
        // choice 0 and image 2 to choice 1.
        if (this.voteData.getRequest() != null && this.voteData.getRequest().getChoices().size() > 1) {
            switch (v.getId()) {
                case R.id.mImageViewSupport1:
                    vote(num1Text, voteData.getRequest().getChoices().get(0));
                    break;
                case R.id.mImageViewSupport2:
                    vote(num2Text, voteData.getRequest().getChoices().get(1));
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * The checks run in order: an already-voted question shows a toast, a missing user id shows a
     * toast and opens login, and a vote already in flight makes the tap do nothing.
     */
    private void vote(TextView textView, final VoteChoice choice) {
        if (voteData.getRequest().isHasVoted()) {
            ToastUtil.show(context, "您已经投过票了", Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(AppConfig.getUserId())) {
            //登录后才能进行投票操作
            ToastUtil.show(context, "请登录后再进行投票~~");
            context.startActivity(new Intent(context, UserLoginActivity.class));
        } else if (!voting) {
            // Set before the request is built. Only onFinish clears it, so taps made while a post
            // is in flight are dropped.
            voting = true;
            StringBuilder sb = new StringBuilder();
            // The sign concatenates "android", the user id, the question description and a fixed
            // suffix, then passes the result through FileNameResolver.encode. It stays empty if
            // encoding throws.
            sb.append("android").append(AppConfig.getUserId())
                    .append(voteData.getDescription()).append("YOUR_VOTE_SIGN_SALT");
            String id_token = "";
            try {
                id_token = FileNameResolver.encode(sb.toString(), false);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            JSONArray mJSONArray = new JSONArray();
            JSONObject mJSONObject = new JSONObject();


            // Exactly one choice name is sent, unlike the multi-select array in OptionVoteView.
            mJSONArray.put(choice.getName());

            try {
                mJSONObject.put("sign", id_token);
                mJSONObject.put("choices", mJSONArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpRequest mHttpRequest = new HttpRequest();
            mHttpRequest.setMethod(HttpRequest.HttpMethod.POST);
            mHttpRequest.setUrl("/v1/question/" + voteData.getDescription() + "/vote?");
            mHttpRequest.setProtocolType(ProtocolType.PROTOCOL_JSON_PARSRE);
            mHttpRequest.setContentType("application/json;charset=utf-8");
            mHttpRequest.addBodyParam("data", mJSONObject);
            mHttpRequest.setListener(new RequestListener() {
                @Override
                public boolean isCanceled() {
                    return false;
                }

                @Override
                public void onResponse(ProtocolRequest request,
                        final Control control) {
                    LogUtil.log("VoteLayout", "handleData");
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ControlKey controlKey = (ControlKey) control;
                            if (controlKey == null) {
                                return;
                            }
                            String data = controlKey.getKey();
                            if (data == null || "".equals(data)) {
                                return;
                            }
                            LogUtil.log("VoteLayout", data);
                            try {
                                JSONObject mJSONObject = new JSONObject(data);
                                JSONObject data2 = mJSONObject.getJSONObject("error");
                                String errorCode = data2.getString("errorCode");
                                // The error object must also contain errorMsg. Otherwise getString
                                // throws, and the catch skips both branches, even for SUCCESS.
                                String errorMsg = data2.getString("errorMsg");

                                if ("SUCCESS".equals(errorCode)) {
                                    // Only SUCCESS updates the card. The tapped choice gets +1
                                    // locally and the bar is redrawn; for example, counts 30 and
                                    // 10 become 31 and 10.
                                    choice.setVoteNum(choice.getVoteNum() + 1);
                                    updateProgress();
                                    voteData.getRequest().setHasVoted(true);
                                } else {
                                    ToastUtil.show(context, errorMsg, Toast.LENGTH_SHORT);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void onFinish(ProtocolRequest request) {
                    // Clearing the flag here lets the user tap again after any outcome, including
                    // a rejected vote.
                    voting = false;
                }

                @Override
                public void onError(ProtocolRequest request) {
                    ToastUtil.show(context, R.string.net_error_tip);
                }

                @Override
                public void onNetworkError(ProtocolRequest request) {
                    LogUtil.log("VoteLayout", "error");
                }
            });
            mHttpRequest.send();
        }
    }

    /**
     * Requires at least two choices, which showOptions and onClick both check first. The bar's max
     * is the sum of both counts and its progress is the first count; for example, 30 and 10 give
     * max 40 with progress 30, a 75% fill.
     */
    private void updateProgress() {
        VoteChoice choice1 = this.voteData.getRequest().getChoices().get(0);
        VoteChoice choice2 = this.voteData.getRequest().getChoices().get(1);
        progressBar.setMax(choice1.getVoteNum() + choice2.getVoteNum());
        progressBar.setProgress(choice1.getVoteNum());
        num1Text.setText(choice1.getVoteNum() + "人");
        num2Text.setText(choice2.getVoteNum() + "人");
    }

}
