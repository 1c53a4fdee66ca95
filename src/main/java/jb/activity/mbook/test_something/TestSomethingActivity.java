/*
 * A screen for trying out individual widgets and screens by hand. onCreate styles the
 * ConciseLabelLayout from the layout file and marks it selected on its first tap. The public test*
 * methods each take a View argument and ignore it. Each of them either builds a new view and adds
 * it into the content_container FrameLayout, or starts another activity.
 */
package jb.activity.mbook.test_something;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norrobex.feeList.BookPurchaseActivity;
import com.norrobex.feeList.ConciseLabelLayout;
import com.norrobex.feeList.LabelTextView;
import com.norrobex.util2.LogUtil;

import jb.activity.mbook.R;
import jb.activity.mbook.business.login.AnimLoginView;
import jb.activity.mbook.business.ranklist.RankListActivity;

public class TestSomethingActivity extends Activity {

    private ConciseLabelLayout labelLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_something);
        labelLayout = (ConciseLabelLayout) findViewById(R.id.cll_label);
        // Each setter returns the layout itself, which is what lets the calls chain. Sizes come
        // from dimension resources, so getDimension hands them over already converted to pixels
        // for the device.
        labelLayout
                .setLabelRatio(2.2f)
                .setLabelText("8.8折")
                .setLabelTextSize(getResources().getDimension(R.dimen.sp_12))
                .setLabelTextColor(Color.parseColor("#ffffff"))
                .setLabelBackgroundColor(Color.parseColor("#68A2FD"))
                .setBorderWidth(getResources().getDimension(R.dimen.dp_1))
                .setCornerRadius(getResources().getDimension(R.dimen.dp_6))
                .setContentBackgroundColor(Color.parseColor("#F8F7F2"))
                .setBorderColor(Color.parseColor("#808080"))
                .setSelectedBorderColor(Color.parseColor("#68A2FD"));
        labelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.log("ConciseLayout", "onclick : " + (v == labelLayout));
                // Selection is only ever switched on here; a second tap leaves it selected, and
                // nothing on this screen clears it.
                if (!labelLayout.isSelected()) {
                    labelLayout.setSelected(true);
                }
            }
        });
    }


    public void testAnimLoginView(View view) {
        // Every call builds a fresh view and adds it on top of whatever the container already
        // holds, so repeated taps stack several instances.
        AnimLoginView loginView = new AnimLoginView(this);
        ((FrameLayout) findViewById(R.id.content_container)).addView(loginView);
    }

    public void testRankList(View view) {
        Intent intent = new Intent(this, RankListActivity.class);
        // The started activity gets this value as an int extra under the key funid.
        intent.putExtra("funid", 4629);
        startActivity(intent);
    }

    public void testBookPurchase(View view) {
        Intent intent = new Intent(this, BookPurchaseActivity.class);
        startActivity(intent);
    }

    public void testLabelView(View view) {
        LabelTextView labelTextView = new LabelTextView(this);
        // WRAP_CONTENT in both directions lets the view size itself from its texts. The sizes
        // below are literal numbers rather than dimension resources, unlike those in onCreate.
        labelTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        labelTextView
                .setCornerRadius(20f)
                .setBorderWidth(2.5f)
                .setFillColor(getResources().getColor(R.color.white))
                .setShowLabel(true)
                .setLabelText("8.8折")
                .setLabelTextSize(30f)
                .setLabelTextColor(getResources().getColor(R.color.white))
                .setLabelBackgroundColor(getResources().getColor(R.color._FF68A2FD))
                .setTitleText("购买2000章")
                .setTitleTextSize(50f)
                .setTitleTextColor(getResources().getColor(R.color._FF68A2FD))
                .setOriginalPriceText("原价88谷粒")
                .setOriginalPriceTextSize(35f)
                .setOriginalPriceTextColor(getResources().getColor(R.color._FF808080))
                .setCurrentPriceText("现价20谷粒")
                .setCurrentPriceTextSize(40f)
                .setCurrentPriceTextColor(getResources().getColor(R.color._FFF56601));

        ((FrameLayout) findViewById(R.id.content_container)).addView(labelTextView);
    }
}
