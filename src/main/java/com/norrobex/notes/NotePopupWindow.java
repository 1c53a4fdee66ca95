/*
 * Places a nearly full-width popup above or below a selected range and hosts a NoteActionView in
 * it. The constructor orders the two anchor points by y, reads the screen size from the Activity,
 * and sets the width to the screen width minus twice the margin. show then builds and measures the
 * action view, picks a placement, sets which arrow shows and where, and opens the window.
 * setOnActionListener must be called before show, because the listener is handed to the action
 * view when show creates it.
 */
package com.norrobex.notes;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.norrobex.protocol.data.NoteInfo;
import com.norrobex.util2.DensityUtil;

import java.util.List;

import jb.activity.mbook.R;

public class NotePopupWindow extends PopupWindow {

	private ImageView arrow = null;
	private LinearLayout contentLayout = null;
	private View rootView = null;
	private View popupView = null;

	private Context context = null;

	private int[] location = new int[2];
	private PointF upperAnchor;
	private PointF lowerAnchor;
	/**
	 * Replaced in the constructor by screenWidth / 50, which is 21 px on a 1080 px wide screen. It
	 * serves both as the window's left offset and as its side gap.
	 */
	private int margin = 10;

	private int screenWidth = 0;
	private int screenHeight = 0;

	private int mode;

	private final int placementAbove = 1;
	private final int placementBelow = 2;

	private int placement = placementBelow;
	private int preferredPlacement = placementBelow;

	private OnActionListener listener;

	public NotePopupWindow(Context context, PointF anchorTopLeft,
			PointF anchorBottomRight, boolean preferAbove) {
		super(context);

		if (preferAbove) { // 首选上方
			preferredPlacement = placementAbove;
		}
		if(anchorTopLeft==null){
			anchorTopLeft = new PointF(0, 0);
		}
		if(anchorBottomRight==null){
			// A missing bottom-right anchor defaults to the full screen size taken from
			// DensityUtil.
			anchorBottomRight = new PointF(DensityUtil.screenWidth, DensityUtil.screenHeight); // 屏幕相对高度
		}
		
		// The anchors are swapped when needed, so upperAnchor always has the smaller or equal y.
		if (anchorTopLeft.y > anchorBottomRight.y) {
			upperAnchor = anchorBottomRight;
			lowerAnchor = anchorTopLeft;
		} else {
			upperAnchor = anchorTopLeft;
			lowerAnchor = anchorBottomRight;
		}
		
		this.context = context;

		// context must be an Activity, since both the window manager and the content root are
		// taken from it.
		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		
		margin = screenWidth / 50;

		rootView = ((Activity) context).findViewById(android.R.id.content);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupView = inflater.inflate(R.layout.mb_notes_popup, null);
		setContentView(popupView);
		setWidth(screenWidth - margin * 2);
		setHeight(LayoutParams.WRAP_CONTENT);

		setBackgroundDrawable(new BitmapDrawable());
		
		setAnimationStyle(R.style.popupWindowAnimation);
	}

	public void show(List<NoteInfo> notes, int mode) {

		this.mode = mode;
		View view = new NoteActionView(context, this, listener, notes, mode);
		view.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		arrow = (ImageView) popupView.findViewById(R.id.popuptip_arrows_bottom);
		arrow.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		contentLayout = (LinearLayout) popupView
				.findViewById(R.id.popuptip_content);

		LayoutParams lp = contentLayout.getLayoutParams();
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) lp;

		contentLayout.addView(view);

		// Half the spare width beside the measured action view. A 1080 px screen with a 600 px
		// view gives 240.
		int marginLeftRight = (screenWidth - view.getMeasuredWidth()) / 2;

		int popupHeight = view.getMeasuredHeight() +
				arrow.getMeasuredHeight();
		// Adds 8dp of slack so that a popup which only just fits is not placed flush against the
		// screen edge.
		popupHeight += DensityUtil.dip2px(context, 8); // 特殊处理边缘情况,上下预留一点空间

		int upperAnchorY = (int) upperAnchor.y;
		int lowerAnchorY = (int) lowerAnchor.y;

		int screenUpperAreaHeight = upperAnchorY;

		int screenLowerAreaHeight = screenHeight - lowerAnchorY;

		int totalHeight = popupHeight;

		// Tries the preferred side first, then above if the upper area is taller than the lower
		// one and fits, and otherwise below. For example, with a 1920 px screen, anchors at 300
		// and 400 and a 500 px popup, above offers 300 px and below 1520 px. A popup that prefers
		// above therefore ends up below.
		if (preferredPlacement == placementAbove
				&& totalHeight <= screenUpperAreaHeight) {
			placement = placementAbove;
		} else if (preferredPlacement == placementBelow
				&& totalHeight <= screenLowerAreaHeight) {
			placement = placementBelow;
		} else if (upperAnchorY > screenLowerAreaHeight
				&& totalHeight <= screenUpperAreaHeight) {
			placement = placementAbove;
		} else {
			placement = placementBelow;
		}

		switch (placement) {
		case placementAbove:
			location[0] = (int) upperAnchor.x;
			location[1] = (int) upperAnchor.y;
			popupView.findViewById(R.id.popuptip_arrows_top).setVisibility(
					View.GONE);
			arrow = (ImageView) popupView
					.findViewById(R.id.popuptip_arrows_bottom);
			break;
		case placementBelow:
			location[0] = (int) lowerAnchor.x;
			location[1] = (int) lowerAnchor.y;
			popupView.findViewById(R.id.popuptip_arrows_bottom).setVisibility(
					View.GONE);
			arrow = (ImageView) popupView.findViewById(R.id.popuptip_arrows_top);
			
			// Below placement uses the top arrow and pushes the content down by 9.5dp.
			rlp.topMargin = DensityUtil.dip2px(context, (float)(19.0/2));
			break;
		}

		// 特殊案例,点太靠近边界时,就直接显示在屏幕中间
		if (totalHeight > screenUpperAreaHeight
				&& totalHeight > screenLowerAreaHeight) {
			// When the popup fits neither above nor below, it is anchored at the screen centre and
			// opened with the below branch.
			placement = placementBelow;
			location[0] = screenWidth / 2;
			location[1] = screenHeight / 2;
		}

		// With 240 px of side space on a 1080 px screen, an x of 840 or more aligns the content
		// right and an x between 240 and 840 centres it. A smaller x keeps the default alignment.
		if (location[0] >= screenWidth - marginLeftRight) { // 向右对齐
			rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		} else if (location[0] > marginLeftRight
				&& location[0] < screenWidth - marginLeftRight) { // 居中对齐
			rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		}
		contentLayout.setLayoutParams(rlp);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) arrow
				.getLayoutParams();  

		// Converts the anchor x into window coordinates by removing the window's left offset, then
		// shifts left by half of 14dp.
		params.leftMargin = location[0] - margin
				- DensityUtil.dip2px(context, (float)(28.0/2))/ 2;
		arrow.setLayoutParams(params);

		if (placement == placementAbove) {
			// Above, BOTTOM gravity makes y the distance from the screen bottom, so the popup's
			// bottom sits at the upper anchor. Below, the popup's top is placed at the lower
			// anchor's y.
			showAtLocation(rootView, Gravity.BOTTOM|Gravity.LEFT, margin, screenHeight - location[1]);
		} else if (placement == placementBelow) {
			showAtLocation(rootView, Gravity.NO_GRAVITY, margin, location[1]);
		}
	}

	public void setOnActionListener(OnActionListener listener) {
		this.listener = listener;
	}

	public interface OnActionListener {
		public void onAction(int type);
	}

	public int getMode() {
		return mode;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

}
