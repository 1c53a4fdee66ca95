package com.norrobex.user;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.util2.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;

/** A row of three avatar slots with a divider line under it. */
public class AvatarRow extends LinearLayout {
	private static final int COLUMNS = 3;
	public android.view.View divider;
	public List<AvatarHolder> holders = new ArrayList<AvatarHolder>();

	public AvatarRow(Activity activity) {
		super(activity);
		setOrientation(VERTICAL);
		int size = DensityUtil.dip2px(activity, 64);
		int pad = DensityUtil.dip2px(activity, 8);

		LinearLayout slots = new LinearLayout(activity);
		slots.setOrientation(HORIZONTAL);
		slots.setPadding(0, pad, 0, pad);
		for (int i = 0; i < COLUMNS; i++) {
			AvatarHolder holder = new AvatarHolder();
			LinearLayout slot = new LinearLayout(activity);
			slot.setOrientation(VERTICAL);
			slot.setGravity(Gravity.CENTER_HORIZONTAL);

			FrameLayout frame = new FrameLayout(activity);
			holder.avatarImage = new ImageView(activity);
			holder.avatarImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.avatarImage.setImageResource(R.drawable.mb_head_default);
			frame.addView(holder.avatarImage, new FrameLayout.LayoutParams(size, size));
			ImageView mark = new ImageView(activity);
			mark.setImageResource(R.drawable.mb_avatar_selected);
			mark.setVisibility(GONE);
			holder.selectedMark = mark;
			frame.addView(mark, new FrameLayout.LayoutParams(size / 3, size / 3, Gravity.RIGHT | Gravity.BOTTOM));
			slot.addView(frame, new LayoutParams(size, size));

			holder.nameText = new TextView(activity);
			holder.nameText.setGravity(Gravity.CENTER);
			holder.nameText.setSingleLine(true);
			slot.addView(holder.nameText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

			holder.statusText = new TextView(activity);
			holder.statusText.setGravity(Gravity.CENTER);
			holder.statusText.setSingleLine(true);
			slot.addView(holder.statusText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

			slots.addView(slot, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			holders.add(holder);
		}
		addView(slots, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		divider = new android.view.View(activity);
		divider.setBackgroundColor(Color.LTGRAY);
		addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
	}

	/**
	 * How the status under each avatar looks: 1 plain text (free avatars, "bought"), 2 a button
	 * (something to tap to buy).
	 */
	public void setTextshowOrBtnshow(int mode) {
		for (AvatarHolder holder : holders) {
			if (mode == 2) {
				GradientDrawable button = new GradientDrawable();
				button.setCornerRadius(DensityUtil.dip2px(getContext(), 4));
				button.setColor(Color.rgb(0xf0, 0x8c, 0x3c));
				holder.statusText.setBackgroundDrawable(button);
				holder.statusText.setTextColor(Color.WHITE);
				int pad = DensityUtil.dip2px(getContext(), 6);
				holder.statusText.setPadding(pad, pad / 3, pad, pad / 3);
			} else {
				holder.statusText.setBackgroundDrawable(null);
				holder.statusText.setTextColor(Color.GRAY);
				holder.statusText.setPadding(0, 0, 0, 0);
			}
		}
	}
}
