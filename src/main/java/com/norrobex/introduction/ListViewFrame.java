/*
 * Holds content in a FrameLayout with three overlapping layers inflated from one layout: a
 * progress panel, a content box and a no-record panel with an image and text. Callers add their
 * view with addContentView, then switch layers with the visibility methods, each of which sets all
 * three layers at once. setTheme recolours the no-record panel from a ThemeBean.
 */
package com.norrobex.introduction;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.base.theme.ThemeBean;

import jb.activity.mbook.R;

public class ListViewFrame
    extends FrameLayout
{
    Context context;
    LayoutInflater inflater;
    /**
     * Parent of the inflated layout; it stays null if inflation throws.
     */
    private View rootView = null;

    private FrameLayout viewBox;
    private LinearLayout progressLayout;
    private LinearLayout noRecordLayout;
    private TextView noRecordText;

    private ImageView noRecordImage = null;
    private ViewGroup.LayoutParams imageLayoutParams;

    public ListViewFrame(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public ListViewFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * Every other method uses the views looked up here without null checks, so inflation must
     * succeed.
     */
    private void initView() {
        FrameLayout.LayoutParams ll = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(ll);
        inflater = LayoutInflater.from(context);
        try {
            rootView = inflater.inflate(R.layout.mb_listview_frame_layout, this);
        } catch (Exception e) {
        }

        if (rootView != null) {
            progressLayout = (LinearLayout) rootView.findViewById(R.id.progressshow);
            noRecordText = (TextView) rootView.findViewById(R.id.text_norecord);
            viewBox = (FrameLayout) rootView.findViewById(R.id.view_box);
            noRecordLayout = (LinearLayout) rootView.findViewById(R.id.imgview);
            // Both overlay panels are stretched to fill the frame, so either one covers the
            // content box.
            noRecordLayout.setLayoutParams(ll);
            progressLayout.setLayoutParams(ll);
            noRecordImage = (ImageView) noRecordLayout.findViewById(R.id.norecord);
            imageLayoutParams = noRecordImage.getLayoutParams();
            // Passing null still marks the root as clickable, so taps on an overlay are consumed
            // rather than passed to views beneath.
            rootView.setOnClickListener(null);
        }
    }

    public FrameLayout getViewBox() {
        return viewBox;
    }

    public void setNoRecordText(String text) {
        noRecordText.setText(text);
    }

    /**
     * Showing progress hides the content box; hiding progress shows the content box, and the
     * no-record panel is hidden in both cases.
     */
    public void setProgressBarVisibility(boolean show) {
        if (show) {
            progressLayout.setVisibility(View.VISIBLE);
            viewBox.setVisibility(View.INVISIBLE);
            noRecordLayout.setVisibility(View.INVISIBLE);
        }
        else {
            progressLayout.setVisibility(View.INVISIBLE);
            viewBox.setVisibility(View.VISIBLE);
            noRecordLayout.setVisibility(View.INVISIBLE);

        }
    }

    public void setProgressBarAndBottonBarVisibility(boolean show) {
        if (show) {
            progressLayout.setVisibility(View.VISIBLE);
            viewBox.setVisibility(View.INVISIBLE);
            noRecordLayout.setVisibility(View.INVISIBLE);
        }
        else {
            progressLayout.setVisibility(View.INVISIBLE);
            viewBox.setVisibility(View.VISIBLE);
            noRecordLayout.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Unlike setProgressBarVisibility, the content box stays visible while progress shows over it.
     */
    public void setProgressBarLoadingVisibility(boolean show) {
        if (show) {
            progressLayout.setVisibility(View.VISIBLE);
            viewBox.setVisibility(View.VISIBLE);
            noRecordLayout.setVisibility(View.INVISIBLE);
        }
        else {
            progressLayout.setVisibility(View.INVISIBLE);
            viewBox.setVisibility(View.VISIBLE);
            noRecordLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The no-record panel and content box swap visibility, and the progress panel is removed from
     * layout.
     */
    public void setNoRecordView(boolean show) {
        if (show) {
            noRecordLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            viewBox.setVisibility(View.INVISIBLE);

        }
        else {
            progressLayout.setVisibility(View.INVISIBLE);
            noRecordLayout.setVisibility(View.GONE);
            viewBox.setVisibility(View.VISIBLE);
        }
        this.invalidate();
    }

    public void showViewBox() {
        noRecordLayout.setVisibility(INVISIBLE);
        progressLayout.setVisibility(GONE);
        viewBox.setVisibility(View.VISIBLE);
    }

    public void addContentView(android.view.View view) {
        viewBox.addView(view);
    }

    public void setTheme(ThemeBean bean) {

        noRecordLayout.setBackgroundDrawable(bean.getNoRecordBackground());

        // Colour 0 is fully transparent, so these two layers show whatever lies behind them.
        viewBox.setBackgroundColor(0);
        progressLayout.setBackgroundColor(0);

        noRecordText.setTextColor(bean.noRecordTextColor);
        noRecordImage.setBackgroundResource(bean.noRecordImageId);

        // Sets the no-record image to 169 by 179 pixels, only when it already had layout params.
        if (imageLayoutParams != null) {
            imageLayoutParams.height = 179;
            imageLayoutParams.width = 169;
            noRecordImage.setLayoutParams(imageLayoutParams);
        }
    }
}
