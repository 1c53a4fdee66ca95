/*
 * Shows one poll question as a vertical card, with a header, one row per choice and a submit row.
 * Before the user has voted, the rows can be tapped; after voting, they show bars. setData must
 * run first because every other path reads voteData. If voteData holds no VoteQuestion yet, the
 * card renders an empty shell and sends a GET request. onResponse and parseResponse then store the
 * parsed question back into voteData and rebuild the card through setIItems. Option taps set the
 * selected flag on both the row view and the matching VoteChoice, matched by index. Submit posts
 * the selected choice names, and a SUCCESS or HAS_VOTED reply bumps the local counts and rebuilds
 * the card in voted mode.
 */
package com.norrobex.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.norrobex.util2.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.business.login.UserLoginActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OptionVoteView extends LinearLayout implements View.OnClickListener, RequestListener {
    /**
     * Cached from getContext. Every network callback casts it to Activity to reach runOnUiThread,
     * so the view must be created with an Activity context.
     */
    private Context context;
    private View voteTitleView;
    private View submitView;
    private TextView modeText;
    private TextView titleText;
    /**
     * Row views in the same order as bean.getChoices(). onClick relies on row i matching choice i,
     * so the two lists must be rebuilt together.
     */
    private List<View> optionViews = new ArrayList<>();
    private TextView totalsText;
    private ProgressBar progressBar;
    private TextView submitText;
    private View divider;
    /**
     * Source of the question. getRequest() stays null until a question is loaded or supplied, and
     * getDescription() is the path segment used in both the GET and the POST URLs.
     */
    private DcRecList voteData;

    public OptionVoteView(Context context) {
        super(context);
        init();
    }

    public OptionVoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        context = getContext();
        setOrientation(LinearLayout.VERTICAL);
        setPadding(DensityUtil.dip2px(context, 10.0F), 1, DensityUtil.dip2px(context, 10.0F),
                DensityUtil.dip2px(context, 8.0F));
        setBackgroundResource(R.color.white);
        // The header is inflated only once. Each setIItems call adds it again, because
        // removeAllViews detaches it.
        voteTitleView = inflate(context, R.layout.vote_title, null);
        modeText = (TextView) voteTitleView.findViewById(R.id.mTextViewMode);
        titleText = (TextView) voteTitleView.findViewById(R.id.mTextViewVoteTitle);
        totalsText = (TextView) voteTitleView.findViewById(R.id.vote_totals);

        submitView = inflate(context, R.layout.vote_submit, null);
        // Both the whole submit row and its text get this listener, but onClick treats a tap as
        // submit only when the view is submitText itself.
        submitView.setOnClickListener(this);
        submitText = (TextView) submitView.findViewById(R.id.submitText);
        progressBar = (ProgressBar) submitView.findViewById(R.id.mProgressBarVote);
        divider = submitView.findViewById(R.id.mDivide);
        submitText.setOnClickListener(this);
        // The header is added here so the card shows it before any question data arrives.
        addView(voteTitleView);
    }

    /**
     * Rebuilds the card from scratch. A null bean gives the multi-choice label, no option rows and
     * a hidden submit text with the divider shown.
     */
    public void setIItems(VoteQuestion bean) {
        optionViews.clear();
        removeAllViews();
        if (bean != null && bean.isSingleChoice()) {
            modeText.setText(getResources().getString(R.string.single_choice));
        } else {
            modeText.setText(getResources().getString(R.string.multi_choice));
        }
        // The participant count is shown only when there is at least one choice to list.
        if (bean != null && bean.getChoices().size() > 0) {
            totalsText.setText("(共" + bean.getTotalVotes() + "人参与)");
            int index = 0;
            for (VoteChoice item : bean.getChoices()) {
                View v;
                // The card has two modes: voted questions get read-only rows with a bar, and
                // unvoted ones get tappable rows.
                if (bean.isHasVoted()) {
                    v = inflate(context, R.layout.vote_item_voted, null);
                    String content = item.getName() + "." + item.getContent();
                    ((TextView) v.findViewById(R.id.mTextViewOption)).setText(content);
                    int voteNum = item.getVoteNum();
                    ProgressBar mProgressBar = (ProgressBar) v
                            .findViewById(R.id.mProgressBar);
                    mProgressBar.setMax(1000);
                    // With a max of 1000 the bar resolves tenths of a percent. For example, 3
                    // votes out of a total of 8 gives 0.375 × 1000 = 375.
                    int mProgress = (int) ((((float) voteNum) / bean.getTotalVotes()) * mProgressBar.getMax());
                    mProgressBar.setProgress(mProgress);
                    // Each voted row gets the next colour by position. Indexes 0 to 4 get distinct
                    // drawables, and later rows reuse the first one.
                    mProgressBar.setProgressDrawable(getProgressDrawable(index));
                    index++;
                } else {
                    v = inflate(context, R.layout.vote_item_voting, null);
                    TextView mTextView = (TextView) v.findViewById(R.id.mTextViewOption);
                    mTextView.setText(item.getName() + "." + item.getContent());
                    // The row and its text take their selection from the model, so a rebuild keeps
                    // the user's current picks.
                    mTextView.setSelected(item.isSelected());
                    v.setSelected(item.isSelected());
                    v.setOnClickListener(this);
                }
                optionViews.add(v);
            }
        }
        if (voteTitleView != null) {
            addView(voteTitleView);
        }
        for (View v : optionViews) {
            if (v != null) {
                addView(v);
            }
        }
        addView(submitView);
        // The submit text is offered only while the question is unvoted. Otherwise the divider
        // takes its place and no submit is possible.
        if (bean != null && !bean.isHasVoted() && submitView != null) {
            submitText.setVisibility(View.VISIBLE);
            divider.setVisibility(View.GONE);
        } else {
            submitText.setVisibility(View.GONE);
            divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == submitText) {//提交操作
            // The progress bar doubles as the in-flight flag: it is shown right after send and
            // hidden in onFinish, so a tap in between is ignored.
            if (progressBar.getVisibility() == View.VISIBLE) {
                return;
            }
            String id_token;
            // With no user id, nothing is sent; the user sees a toast and the login screen opens
            // instead.
            if (TextUtils.isEmpty(AppConfig.getUserId())) {
                ToastUtil.show(context, getResources().getString(R.string.vote_view_tip2));
                context.startActivity(new Intent(context, UserLoginActivity.class));
                return;
            } else {
                StringBuilder sb = new StringBuilder();
                // The sign is the concatenation of "android", the user id, the question
                // description and a fixed suffix, passed through FileNameResolver.encode. If
                // encoding throws, an empty sign is sent.
                sb.append("android").append(AppConfig.getUserId()).append(voteData.getDescription()).append("YOUR_VOTE_SIGN_SALT");
                try {
                    id_token = FileNameResolver.encode(sb.toString(), false);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    id_token = "";
                }
            }
            JSONArray mJSONArray = new JSONArray();
            JSONObject mJSONObject = null;
            try {
                // This step needs voteData.getRequest() to be non-null; it collects the names of
                // every selected choice into the "choices" array.
                for (VoteChoice item : voteData.getRequest().getChoices()) {
                    if (item.isSelected()) {
                        mJSONArray.put(item.getName());
                    }
                }
                // If nothing is selected, the user gets a toast and the method returns before any
                // request is built.
                if (mJSONArray.length() <= 0) {
                    ToastUtil.show(context, getResources().getString(R.string.vote_view_tip1), 0);
                    return;
                }
                mJSONObject = new JSONObject();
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
            // The JSON object with "sign" and "choices" travels as the body parameter "data".
            mHttpRequest.addBodyParam("data", mJSONObject);
            mHttpRequest.setListener(new RequestListener() {
                @Override
                public boolean isCanceled() {
                    return false;
                }

                @Override
                public void onResponse(ProtocolRequest request,
                        final Control control) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The reply text is read from the ControlKey. An empty key leaves the
                            // card as it is.
                            ControlKey controlKey = (ControlKey) control;
                            String data = controlKey.getKey();
                            if (data != null && !"".equals(data)) {
                                try {
                                    JSONObject mJSONObject = new JSONObject(data);
                                    JSONObject data2 = mJSONObject.getJSONObject("error");
                                    String errorCode = data2.getString("errorCode");

                                    // HAS_VOTED is handled like SUCCESS. Each selected choice gets
                                    // +1 locally instead of being refetched, and setIItems then
                                    // redraws the card in voted mode. For example, a choice at 4
                                    // shows 5.
                                    if ("SUCCESS".equals(errorCode)
                                            || "HAS_VOTED".equals(errorCode)) {
                                        for (VoteChoice item : voteData.getRequest().getChoices()) {
                                            if (item.isSelected()) {
                                                item.setVoteNum(item.getVoteNum() + 1);
                                            }
                                        }
                                        voteData.getRequest().setHasVoted(true);
                                        setIItems(voteData.getRequest());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }

                @Override
                public void onFinish(ProtocolRequest request) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Hiding the bar and restoring the label re-enables submit; this runs
                            // on the UI thread after every request, whatever its result.
                            progressBar.setVisibility(View.GONE);
                            submitText.setText(getResources().getString(R.string.submit));
                        }
                    });
                }

                @Override
                public void onError(ProtocolRequest request) {
                    ToastUtil.show(context, R.string.net_error_tip);
                }

                @Override
                public void onNetworkError(ProtocolRequest request) {
                }
            });
            mHttpRequest.send();

            submitText.setText("");
            progressBar.setVisibility(View.VISIBLE);
        } else {//选择选项
            // This is an option tap: walk all rows to find the tapped index, and in single-choice
            // mode also visit every other row.
            for (int i = 0; i < optionViews.size(); i++) {
                if (v == optionViews.get(i)) {
                    if (!voteData.getRequest().isSingleChoice()) {
                        // In multi-choice mode the tapped row toggles, and its new state is copied
                        // into the matching VoteChoice.
                        v.setSelected(!v.isSelected());
                        voteData.getRequest().getChoices().get(i).setSelected(v.isSelected());
                    } else {
                        // In single-choice mode the tapped row is always selected, even when
                        // tapped again.
                        optionViews.get(i).setSelected(true);
                        voteData.getRequest().getChoices().get(i).setSelected(true);
                    }
                } else {
                    // Single-choice mode clears every other row, so exactly one stays selected.
                    // For example, tapping row 2 of 3 leaves only choice 2 selected.
                    if (voteData.getRequest().isSingleChoice()) {
                        optionViews.get(i).setSelected(false);
                        voteData.getRequest().getChoices().get(i).setSelected(false);
                    }
                }
            }
        }
    }

    /**
     * Fetches the question for voteData's description. The reply goes to this view's onResponse,
     * so voteData must already be set.
     */
    public void loadVoteData() {
        HttpRequest mHttpRequest = new HttpRequest();
        mHttpRequest.setMethod(HttpRequest.HttpMethod.GET);
        mHttpRequest.setUrl("/v1/question/" + voteData.getDescription() + "?");
        // The header "gg" carries the current user id, which may be empty when no user is logged
        // in.
        mHttpRequest.setHeader("gg", AppConfig.getUserId());
        mHttpRequest.setProtocolType(ProtocolType.PROTOCOL_JSON_PARSRE);
        mHttpRequest.setContentType("application/json;charset=utf-8");
        mHttpRequest.setListener(this);
        mHttpRequest.send();
    }

    /**
     * A null argument is ignored, and the card keeps its previous data.
     */
    public void setData(DcRecList mData) {
        if (mData != null) {
            voteData = mData;
            titleText.setText(voteData.getTitle());
            // With no cached question the card shows a blank shell and fetches one; otherwise it
            // renders the cached question without a request.
            if (voteData.getRequest() == null) {
                setIItems(null);
                loadVoteData();
            } else {
                setIItems(voteData.getRequest());
            }

        }
    }

    @Override
    public void onResponse(ProtocolRequest request, final Control control) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ControlKey controlKey = (ControlKey) control;
                String data = controlKey.getKey();
                if (data != null && !"".equals(data)) {
                    parseResponse(data);
                }
            }
        });
    }

    /**
     * Parses the reply into a VoteQuestion and caches it in voteData, so later setData calls with
     * the same object skip the fetch. Malformed JSON is only logged, and the card stays as it is.
     */
    private void parseResponse(String data) {
        try {
            JSONObject mJSONObject = new JSONObject(data);
            VoteQuestion mVoteQuestion = new VoteQuestion(mJSONObject);
            voteData.setRequest(mVoteQuestion);
            setIItems(voteData.getRequest());
        } catch (JSONException e) {
            e.printStackTrace();
        }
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
     * Maps a row position to a bar drawable. Positions 0 to 4 get five distinct resources, and any
     * other value falls back to the first.
     */
    private Drawable getProgressDrawable(int index) {
        LayerDrawable mLayerDrawable = null;
        switch (index) {
            case 0:
                mLayerDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.option_vote_progressbar_bg);
                break;
            case 1:
                mLayerDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.option_vote_progressbar_bg2);
                break;
            case 2:
                mLayerDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.option_vote_progressbar_bg3);
                break;
            case 3:
                mLayerDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.option_vote_progressbar_bg4);
                break;
            case 4:
                mLayerDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.option_vote_progressbar_bg5);
                break;
            default:
                mLayerDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.option_vote_progressbar_bg);
                break;
        }
        return mLayerDrawable;
    }

}
