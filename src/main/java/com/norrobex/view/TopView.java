package com.norrobex.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.search.SearchRecomActivity;
import com.norrobex.sign.SignDescriptionActivity;

import jb.activity.mbook.R;
import jb.activity.mbook.business.share.ShareDialog;

/**
 * The title bar of a screen. Left: the back view (arrow and back title; a tap goes back in the
 * activity given to {@link #setBaseActivity}) and a custom slot ({@code R.id.fl_left_custom}, the
 * slide-menu button, shown once its owner listens to its clicks). Centre: an optional centred
 * title. Right: the search button (shown; opens the search screen), the selector, sign-in help
 * (opens the sign-in help screen) and batch-select buttons (hidden until their owner shows them),
 * the share button (shown on a book's page, see {@link #setTopType}) and two custom slots
 * ({@code R.id.fl_custom_1}, {@code R.id.fl_custom_2}, shown once given an icon). The owner handles
 * clicks on the slots and on the batch-select button.
 */
public class TopView extends FrameLayout implements View.OnClickListener {

    private Activity activity;
    private LinearLayout backView;
    private ImageView backIcon;
    private TextView backTitle;
    private FrameLayout leftCustom;
    private TextView centerTitle;
    private LinearLayout rightButtons;
    private ImageView searchButton;
    private ImageView selectorButton;
    private ImageView signDescButton;
    private ImageView batchSelect;
    private ImageView shareButton;
    private int topType;
    private String topParam;
    private FrameLayout custom1;
    private FrameLayout custom2;
    private ImageView custom1Image;
    private ImageView custom2Image;

    public TopView(Context context) {
        this(context, null);
    }

    public TopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int textColor = getResources().getColor(R.color.view_top_text);
        if (getBackground() == null) {
            setBackgroundColor(getResources().getColor(R.color.view_top_background));
        }
        setMinimumHeight(dp(48));

        LinearLayout left = new LinearLayout(context);
        left.setOrientation(LinearLayout.HORIZONTAL);
        left.setGravity(Gravity.CENTER_VERTICAL);
        addView(left, new LayoutParams(LayoutParams.WRAP_CONTENT, dp(48), Gravity.LEFT | Gravity.CENTER_VERTICAL));

        backView = new LinearLayout(context);
        backView.setOrientation(LinearLayout.HORIZONTAL);
        backView.setGravity(Gravity.CENTER_VERTICAL);
        backView.setPadding(dp(8), 0, dp(8), 0);
        backView.setOnClickListener(this);
        left.addView(backView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

        backIcon = new ImageView(context);
        backIcon.setImageResource(R.drawable.view_top_back);
        backView.addView(backIcon, new LinearLayout.LayoutParams(dp(24), dp(24)));

        backTitle = new TextView(context);
        backTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        backTitle.setTextColor(textColor);
        backTitle.setSingleLine(true);
        backTitle.setEllipsize(TextUtils.TruncateAt.END);
        backTitle.setMaxWidth(dp(220));
        backTitle.setPadding(dp(4), 0, 0, 0);
        backView.addView(backTitle, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        leftCustom = new FrameLayout(context) {
            @Override
            public void setOnClickListener(OnClickListener listener) {
                super.setOnClickListener(listener);
                setVisibility(listener != null ? View.VISIBLE : View.GONE);
            }
        };
        leftCustom.setId(R.id.fl_left_custom);
        ImageView menuIcon = new ImageView(context);
        menuIcon.setImageResource(R.drawable.mb_shelf_topview_menu);
        leftCustom.addView(menuIcon, new LayoutParams(dp(24), dp(24), Gravity.CENTER));
        leftCustom.setVisibility(View.GONE);
        left.addView(leftCustom, new LinearLayout.LayoutParams(dp(48), LinearLayout.LayoutParams.MATCH_PARENT));

        centerTitle = new TextView(context);
        centerTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        centerTitle.setTextColor(textColor);
        centerTitle.setSingleLine(true);
        centerTitle.setVisibility(View.GONE);
        addView(centerTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        rightButtons = new LinearLayout(context);
        rightButtons.setOrientation(LinearLayout.HORIZONTAL);
        rightButtons.setGravity(Gravity.CENTER_VERTICAL);
        addView(rightButtons, new LayoutParams(LayoutParams.WRAP_CONTENT, dp(48), Gravity.RIGHT | Gravity.CENTER_VERTICAL));

        searchButton = button(android.R.drawable.ic_menu_search, View.VISIBLE);
        selectorButton = button(android.R.drawable.ic_menu_sort_by_size, View.GONE);
        signDescButton = button(android.R.drawable.ic_menu_help, View.GONE);
        batchSelect = button(R.drawable.view_top_batch_select, View.GONE);
        shareButton = button(android.R.drawable.ic_menu_share, View.GONE);
        shareButton.setId(R.id.top_share);

        custom1 = slot(R.id.fl_custom_1);
        custom1Image = new ImageView(context);
        custom1.addView(custom1Image, new LayoutParams(dp(24), dp(24), Gravity.CENTER));
        custom1.setVisibility(View.GONE);
        rightButtons.addView(custom1, new LinearLayout.LayoutParams(dp(44), LinearLayout.LayoutParams.MATCH_PARENT));

        custom2 = slot(R.id.fl_custom_2);
        custom2Image = new ImageView(context);
        custom2.addView(custom2Image, new LayoutParams(dp(24), dp(24), Gravity.CENTER));
        custom2.setVisibility(View.GONE);
        rightButtons.addView(custom2, new LinearLayout.LayoutParams(dp(44), LinearLayout.LayoutParams.MATCH_PARENT));
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private FrameLayout slot(int id) {
        FrameLayout slot = new FrameLayout(getContext());
        slot.setId(id);
        return slot;
    }

    private ImageView button(int icon, int visibility) {
        ImageView button = new ImageView(getContext());
        button.setImageResource(icon);
        button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        button.setPadding(dp(10), dp(10), dp(10), dp(10));
        button.setVisibility(visibility);
        button.setOnClickListener(this);
        rightButtons.addView(button, new LinearLayout.LayoutParams(dp(44), LinearLayout.LayoutParams.MATCH_PARENT));
        return button;
    }

    /** The activity that the back view closes. */
    public void setBaseActivity(Activity activity) {
        this.activity = activity;
    }

    public void setBacktTitle(String title) {
        backTitle.setText(title);
    }

    public void setBacktTitle(int resId) {
        backTitle.setText(resId);
    }

    public void setBackTitleVisibility(int visibility) {
        backTitle.setVisibility(visibility);
    }

    public void setBackIconVisibility(int visibility) {
        backIcon.setVisibility(visibility);
    }

    public View getBackView() {
        return backView;
    }

    /** Shows the title in the middle of the bar. */
    public void setCenterTitle(int resId) {
        centerTitle.setText(resId);
        centerTitle.setVisibility(View.VISIBLE);
    }

    public void setCenterTitleVisibility(int visibility) {
        centerTitle.setVisibility(visibility);
    }

    /**
     * The kind of screen the bar heads and its subject: type 1 is a book's page with the book id,
     * which the share button offers to share (ShareDialog's action 1).
     */
    public void setTopType(int type, String param) {
        topType = type;
        topParam = param;
        shareButton.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
    }

    public void setRightButtomsVisibility(int visibility) {
        rightButtons.setVisibility(visibility);
    }

    public void setSearchVisibility(int visibility) {
        searchButton.setVisibility(visibility);
    }

    public void setSelcetorVisibility(int visibility) {
        selectorButton.setVisibility(visibility);
    }

    public void setSignDescVisibility(int visibility) {
        signDescButton.setVisibility(visibility);
    }

    public void setBatchselectVisibility(int visibility) {
        batchSelect.setVisibility(visibility);
    }

    public ImageView getBatchSelect() {
        return batchSelect;
    }

    /** Shows the first custom slot with the icon. */
    public void setCustom1Resource(int resId) {
        custom1Image.setImageResource(resId);
        custom1.setVisibility(View.VISIBLE);
    }

    /** Shows the second custom slot with the icon. */
    public void setCustom2Resource(int resId) {
        custom2Image.setImageResource(resId);
        custom2.setVisibility(View.VISIBLE);
    }

    public View getViewCustom1() {
        return custom1;
    }

    public View getViewCustom2() {
        return custom2;
    }

    public View getViewLeftCustom() {
        return leftCustom;
    }

    /** The bar's background and the colour of its titles and icons. */
    public void setSkin(Drawable background, int textColor) {
        setBackgroundDrawable(background);
        backTitle.setTextColor(textColor);
        centerTitle.setTextColor(textColor);
        ImageView[] icons = {backIcon, searchButton, selectorButton, signDescButton, batchSelect, shareButton, custom1Image, custom2Image};
        for (ImageView icon : icons) {
            icon.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            if (activity != null) {
                activity.onBackPressed();
            }
        } else if (v == searchButton) {
            openScreen(SearchRecomActivity.class);
        } else if (v == signDescButton) {
            openScreen(SignDescriptionActivity.class);
        } else if (v == shareButton) {
            ShareDialog dialog = new ShareDialog(getContext());
            dialog.setShareParams(topType, topParam);
            dialog.show();
        }
    }

    private void openScreen(Class<?> screen) {
        Context context = activity != null ? activity : getContext();
        Intent intent = new Intent(context, screen);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
