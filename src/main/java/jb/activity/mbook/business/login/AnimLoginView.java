package jb.activity.mbook.business.login;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.util2.DensityUtil;

/**
 * The account and password form of the login page. Each input has a small label above it that
 * slides in while the input holds text (the hint says the same while it is empty).
 */
public class AnimLoginView extends LinearLayout {
    private EditText accountInput;
    private EditText passwordInput;

    public AnimLoginView(Context context) {
        super(context);
        init(context);
    }

    public AnimLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        int pad = DensityUtil.dip2px(context, 16);
        setPadding(pad, pad / 2, pad, pad / 2);
        accountInput = addInput(context, "账号/手机号", InputType.TYPE_CLASS_TEXT);
        passwordInput = addInput(context, "密码",
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    private EditText addInput(Context context, String title, int inputType) {
        final TextView label = new TextView(context);
        label.setText(title);
        label.setTextSize(12);
        label.setVisibility(View.INVISIBLE);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        EditText input = new EditText(context);
        input.setHint(title);
        input.setSingleLine(true);
        input.setInputType(inputType);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showLabel(label, s.length() > 0);
            }
        });
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = DensityUtil.dip2px(context, 8);
        addView(input, lp);
        return input;
    }

    /** Slides the label in (up and fading in) or out. */
    private void showLabel(TextView label, boolean show) {
        boolean shown = label.getVisibility() == View.VISIBLE;
        if (show == shown) {
            return;
        }
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(show ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f));
        set.addAnimation(show ? new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0)
                : new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.5f));
        set.setDuration(200);
        label.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        label.startAnimation(set);
    }

    public EditText getAccountInputView() {
        return accountInput;
    }

    public EditText getPasswordInputView() {
        return passwordInput;
    }
}
