package com.norrobex.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrobex.protocol.data.FaceInfo;

/** One avatar slot of an AvatarRow: its views, the avatar shown and its place in its group. */
public class AvatarHolder {
	public ImageView avatarImage;
	/** Price / "bought" / "in use" text, or a buy button look (see AvatarRow.setTextshowOrBtnshow). */
	public TextView statusText;
	public TextView nameText;
	/** Shown over the avatar in use. */
	public View selectedMark;
	public FaceInfo faceInfo;
	public int position;
}
