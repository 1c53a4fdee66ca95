/*
 * Shows avatar faces from a server list in two grids, three to a row, and lets the user select or
 * buy one. requestAvatarList sends request 4487. onResponse then works on the UI thread: a
 * DataListResponse is split by ifRec into group one (ifRec 0) and group two (all others) and fills
 * both grids, while an ActionResult for 4488 updates status labels and the selected mark. Clicks
 * on a holder's image or status text send request 4488 with an operatype of 1 or 2. Images come
 * from the shared ImageLoader, and a bitmap that arrives later is matched to its holder by URL in
 * onImageLoaded.
 */
package com.norrobex.user;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.norrobex.AppConfig;
import com.norrobex.BaseActivity;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestListener;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.dataControl.ActionResult;
import com.norrobex.protocol.control.dataControl.DataListResponse;
import com.norrobex.protocol.data.FaceInfo;
import com.norrobex.user2.UserInfoManager;
import com.norrobex.util2.AnimationUtil;
import com.norrobex.util2.ImageLoader;
import com.norrobex.util2.ToastUtil;
import com.norrobex.view.LoadingView;
import com.norrobex.view.NetFailShowView;
import com.norrobex.view.TopView;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinHelper;
import jb.activity.mbook.utils.AppUtils;
import jb.activity.mbook.utils.StatusBarUtil;
import jb.activity.mbook.utils.ThemeUtil;

public class UserAvatarActivity extends BaseActivity implements View.OnClickListener, RequestListener, ImageLoader.ImageLoadListener {

	private UserAvatarActivity self = this;
	private LinearLayout group1Container = null;
	private LinearLayout group2Container = null;
	private TopView topView = null;
	private ScrollView scrollView = null;
	private NetFailShowView netFailView = null;
	private LoadingView loadingView = null;
	/**
	 * Group one holders in display order, including blank padding slots in the last row; after
	 * fillGroup1, holder i shows face i.
	 */
	private ArrayList<AvatarHolder> group1Items = new ArrayList<AvatarHolder>();
	private ArrayList<AvatarHolder> group2Items = new ArrayList<AvatarHolder>();
	private ImageLoader avatarLoader = ImageLoader.getInstance();
	private View maskView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.mb_user_avatarlayout);
		topView = (TopView) findViewById(R.id.topview);
		ThemeUtil.applyTopView(self, topView);
		topView.setBacktTitle(R.string.user_grade_title);
		topView.setBaseActivity(self);
		group1Container = (LinearLayout) findViewById(R.id.group1);
		group2Container = (LinearLayout) findViewById(R.id.group2);
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		netFailView = (NetFailShowView) findViewById(R.id.netFailView);
		// Retry hides the failure view, shows loading and sends the list request again.
		netFailView.setOnTryAgainClickListener(new NetFailShowView.TryAgainListener() {
			@Override
			public void tryAgainClickListener(View v) {
				netFailView.setVisibility(View.GONE);
				loadingView.setVisibility(View.VISIBLE);
				requestAvatarList();
			}
		});
		loadingView = (LoadingView) findViewById(R.id.loading);
		requestAvatarList();
		
		applySkin();
		
		// 状态栏.
		maskView = new View(this);
		maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
		StatusBarUtil.applyMask(this, maskView, false);
	}
	
	// 设置主题.
	@Override
	protected void applySkin() {
		super.applySkin();
		topView.setSkin(SkinHelper.getTopBackground(self), SkinHelper.getTopTextColor(self));
	}
	
	@Override
	protected void applyNightMode() {
		super.applyNightMode();
		StatusBarUtil.applyMask(this, maskView, true);
	}
	
	protected void requestAvatarList() {
		// This activity also listens for the 4488 action replies; onResponse tells the two apart
		// by the response's type.
		ProtocolRequest req = new ProtocolRequest(4487);
		req.setListener(this);
		req.send();
	}
	
	@Override
	public void onClick(View v) {
		// Only views tagged with an AvatarHolder react. In group one only the image gets this
		// listener; in group two the status text does too.
		if(v.getTag() instanceof AvatarHolder){
			AvatarHolder holder = (AvatarHolder) v.getTag();
			boolean b = holder.avatarImage == v;
			if(b){
				// An image click selects the face if it is bought or free (ifRec 0). For example,
				// ifBuy 0 with ifRec 1 shows the unbought toast instead, and any other ifRec with
				// ifBuy not 1 does nothing.
				if(1 == holder.faceInfo.getIfBuy() || holder.faceInfo.getIfRec() == 0) {
					// The selected mark moves at once, before the server replies.
					hideGroup1Tags();
					hideGroup2Tags();
					holder.selectedMark.setVisibility(View.VISIBLE);
					UserInfoManager.getInstance().requestRefresh(false, AppUtils.getAccountId(this));
					int faceId = holder.faceInfo.getFaceId();
					ProtocolRequest req = new ProtocolRequest(4488);
					req.addParam("faceid", "" + faceId);
					req.addParam("score", "" + 0);
					req.addParam("operatype", "" + 1);
					req.setListener(this);
					req.send();
				}else if(holder.faceInfo.getIfRec() == 1) {
					ToastUtil.show(this, R.string.avatar_unbuy_toast, Toast.LENGTH_SHORT);
				}
			}else{
				b = holder.statusText == v;
				if(b){
					FaceInfo faceInfo = holder.faceInfo;
					//状态字体可点的
					if(faceInfo != null) {
						faceInfo.getScore();
						int ifBuy = faceInfo.getIfBuy();
						int faceId = faceInfo.getFaceId();
						//未购买
						if( 1 != ifBuy) {
							ProtocolRequest req = new ProtocolRequest(4488);
							req.addParam("faceid", "" + faceId);
							req.addParam("score", "" + 0);
							req.addParam("operatype", "" + 2);
							req.setListener(this);
							req.send();
						}else{
							//已购买
							ProtocolRequest req = new ProtocolRequest(4488);
							req.addParam("faceid", "" + faceId);
							req.addParam("score", "" + 0);
							req.addParam("operatype", "" + 1);
							req.setListener(this);
							req.send();
							hideGroup2Tags();
							hideGroup1Tags();
							if(holder.selectedMark != null){
								holder.selectedMark.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			}
		}
	}
	
	@Override
	public boolean isCanceled(){
		return false;
	}
	
	@Override
	public void onNetworkError(ProtocolRequest request) {
		// Views are touched only inside runOnUiThread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				netFailView.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
				scrollView.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onFinish(ProtocolRequest request) {

	}

	@Override
	public void onResponse(ProtocolRequest request, final Control response) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(response instanceof DataListResponse) {
					DataListResponse dataList = (DataListResponse) response;
					List<FaceInfo> faces = dataList.getDataList();
					if(faces != null) {
						// Faces with ifRec 0 go to group one and all others to group two, keeping
						// the server's order within each group.
						ArrayList<FaceInfo> faceFreeList = new ArrayList<FaceInfo>();
						ArrayList<FaceInfo> faceChargeList = new ArrayList<FaceInfo>();
						for(int i = 0;i < faces.size(); i++) {
							FaceInfo faceTemp = faces.get(i);
							if(faceTemp.getIfRec() == 0) {
								faceFreeList.add(faceTemp);
							} else {
								faceChargeList.add(faceTemp);
							}
						}
						fillGroup1(faceFreeList);
						fillGroup2(faceChargeList);
					}
					// Runs even when the list is null, so the grids then keep whatever they held
					// before.
					netFailView.setVisibility(View.GONE);
					loadingView.setVisibility(View.GONE);
					scrollView.setVisibility(View.VISIBLE);
				}else if(response instanceof ActionResult) {
					ActionResult result = (ActionResult) response;
					int funId = result.getFunId();
					int flag = result.getFlag();
					String label_buyok = getString(R.string.avatar_buyok);
					String label_buyed = getString(R.string.avatar_buyed2);
					String msg = result.getMsg();
					if(funId == 4488) {
						
						// Flag 1 means success; the result id is a face id as a string and is
						// compared against getFaceId() + "".
						if(1 == flag) {
							AppUtils.setAvatarFlag(getBaseContext(), 0);
							String groupFaceId = result.getId();
							if(groupFaceId != null && !groupFaceId.equals("")) {
								// Stays true unless group two holds the face; only then is group
								// one searched.
								boolean group1Flag = true;
								for(AvatarHolder itemHolder : group2Items) {
									if(itemHolder.faceInfo != null) {
										if((itemHolder.faceInfo.getFaceId() + "").equals(groupFaceId)) {
											//找到对应的id
											itemHolder.faceInfo.setIfBuy(1);
											itemHolder.statusText.setText(label_buyok);
											ToastUtil.show(self, msg, Toast.LENGTH_SHORT);
											hideGroup1Tags();
											hideGroup2Tags();
											itemHolder.selectedMark.setVisibility(View.VISIBLE);
											UserInfoManager.getInstance().requestRefresh(false, AppUtils.getAccountId(self));
											group1Flag = false;
											// continue rather than break, so the rest of the group
											// is still relabelled.
											continue ;
										}else{
											// Every other bought face gets relabelled, because
											// the loop runs on past the match.
											if(1 == itemHolder.faceInfo.getIfBuy()){
												itemHolder.statusText.setText(label_buyed);
											}
										}
									}
								}
								if(group1Flag) {
									for(AvatarHolder itemHolder : group1Items) {
										if(itemHolder.faceInfo != null) {
											if((itemHolder.faceInfo.getFaceId() + "").equals(groupFaceId)) {
												//找到对应的id
												itemHolder.faceInfo.setIfBuy(1);
												itemHolder.statusText.setText(label_buyok);
												ToastUtil.show(self, msg, Toast.LENGTH_SHORT);
												hideGroup1Tags();
												hideGroup2Tags();
												itemHolder.selectedMark.setVisibility(View.VISIBLE);
												UserInfoManager.getInstance().requestRefresh(false, AppUtils.getAccountId(self));
												continue ;
											}else{
												if(1 == itemHolder.faceInfo.getIfBuy()){
													itemHolder.statusText.setText(label_buyed);
												}
											}
										}
									}
								}
							}
						} else {
							// -1 opens dialog -2024; every other failure flag shows the server's
							// message as a toast.
							if(-1 == flag) {
								showDialog(-2024, null, getString(R.string.useravataractivity_1)
										+ getResources().getString(R.string.guli) + getString(R.string.useravataractivity_2),
										getString(R.string.useravataractivity_3), getString(R.string.sure), getString(R.string.cancel), "", "");
							}else if(-2 == flag){
								ToastUtil.show(self, msg, Toast.LENGTH_SHORT);
							}else{
								ToastUtil.show(self, msg, Toast.LENGTH_SHORT);
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Called by fillGroup1 before rebuilding, so holder indexes restart at zero.
	 */
	public void clearGroup1() {
		group1Container.removeAllViews();
		group1Items.clear();
	}
	
	public void clearGroup2() {
		group2Container.removeAllViews();
		group2Items.clear();
	}
	
	/**
	 * Clears every selected mark in group one so that only one mark shows once the caller sets the
	 * new one.
	 */
	public void hideGroup1Tags(){
		if(group1Items != null){
			for(int i = 0; i < group1Items.size(); i++){
				AvatarHolder holder = group1Items.get(i);
				if(holder != null){
					if(holder.selectedMark != null){
						holder.selectedMark.setVisibility(View.GONE);
					}
				}
			}
		}
	}
	public void hideGroup2Tags(){
		if(group2Items != null){
			for(int i = 0; i < group2Items.size(); i++){
				AvatarHolder holder = group2Items.get(i);
				if(holder != null){
					if(holder.selectedMark != null){
						holder.selectedMark.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	@Override
	public void onError(ProtocolRequest request) {

	}

	/**
	 * Rebuilds group one from scratch; a null list leaves it untouched.
	 */
	public void fillGroup1(ArrayList<FaceInfo> dataS) {
		if(dataS != null) {
			clearGroup1();
			int elementCount = dataS.size();
			// Rounds up to whole rows but keeps one row when the list is empty: 7 faces give 7/3+1
			// = 3 rows, 6 give 3-1 = 2, and 0 give 1 row of padding slots.
			int lineCount = elementCount / 3 + 1;
			if(elementCount != 0) {
				if(elementCount % 3 == 0) {
					lineCount--;
				}
			}
			// Always 0 after clearGroup1, so each face's data index equals its holder index.
			int startIndex = group1Items.size();
			loopLine:
				for(int i=0; i<lineCount; i++) {
					AvatarRow row = new AvatarRow(UserAvatarActivity.this);
					//最后一行隐藏下面的线
					if( i == lineCount-1){
						row.divider.setVisibility(View.GONE);
					}
					row.setTextshowOrBtnshow(1);
					if(row.holders == null) {
						continue loopLine;
					}
					group1Items.addAll(row.holders);
					group1Container.addView(row);
				}
			int endIndex = group1Items.size();
				for(int i =0; i < elementCount; i++) {
					// Face i fills holder startIndex+i, so the rows built above must supply at
					// least elementCount holders.
					AvatarHolder holder = group1Items.get(startIndex + i);
					holder.avatarImage.setOnClickListener(this);
					FaceInfo face = dataS.get(i);
					holder.faceInfo = face;
					if(1 == face.getIfUse()){
						holder.selectedMark.setVisibility(View.VISIBLE);
					}else{
						holder.selectedMark.setVisibility(View.GONE);
					}
					holder.avatarImage.setTag(holder);
					holder.nameText.setText("" + face.getFaceName());
					holder.position = startIndex + i;
					if(holder.faceInfo != null) {
						// A null result leaves the image to onImageLoaded, which this activity
						// receives as the load listener.
						Bitmap map = avatarLoader.loadBitmap(AppConfig.imageCachePath, face.getImgSrc(), this);
						if(map != null) {
							holder.avatarImage.setImageBitmap(map);
						}
					}
				}
				// Counts the slots with no face; with three holders per row, 7 faces in 3 rows
				// give 9-0-7 = 2 slots to hide.
				int tempEnd = endIndex -startIndex - elementCount;
				//隐藏当前行空余的位置
				if(tempEnd >= 0 ){
					for(int k = 0; k < tempEnd; k++) {
						// Walks back from the end of the list, where the padding slots sit.
						AvatarHolder holder = group1Items.get(group1Items.size() - 1 - k);
						holder.avatarImage.setVisibility(View.INVISIBLE);
						holder.statusText.setVisibility(View.INVISIBLE);
						holder.selectedMark.setVisibility(View.INVISIBLE);
						holder.nameText.setVisibility(View.INVISIBLE);
					}
				}
		}
	}
	
	/**
	 * Builds group two like fillGroup1, but also tags the status texts so they can be clicked,
	 * then labels every holder with a price or bought state in a second pass.
	 */
	public void fillGroup2(ArrayList<FaceInfo> dataS) {
		if(dataS != null) {
			clearGroup2();
			int elementCount = dataS.size();
			int lineCount = elementCount / 3 + 1;
			if(elementCount != 0) {
				if(elementCount % 3 == 0) {
					lineCount--;
				}
			}
			int startIndex = group2Items.size();

			loopLine:
				for(int i=0; i<lineCount; i++) {
					AvatarRow row = new AvatarRow(UserAvatarActivity.this);
					if(i == lineCount - 1){
						row.divider.setVisibility(View.GONE);
					}
					row.setTextshowOrBtnshow(1);
					if(row.holders == null) {
						continue loopLine;
					}
					group2Items.addAll(row.holders);
					group2Container.addView(row);
				}

			int endIndex = group2Items.size();
				for(int i =0; i < elementCount; i++) {
					AvatarHolder holder = group2Items.get(startIndex + i);
					holder.avatarImage.setOnClickListener(this);
					holder.statusText.setOnClickListener(this);
					FaceInfo face = dataS.get(i);
					if(1 == face.getIfUse()){
						holder.selectedMark.setVisibility(View.VISIBLE);
					}else{
						holder.selectedMark.setVisibility(View.GONE);
					}
					holder.faceInfo = face;
					holder.avatarImage.setTag(holder);
					holder.statusText.setTag(holder);
					holder.position = startIndex + i;
					holder.nameText.setText(face.getFaceName());
				}
			int tempEnd = endIndex -startIndex - elementCount;
			// Here zero padding slots skips the loop, which does nothing anyway.
			if(tempEnd > 0 ){
				for(int k = 0; k < tempEnd; k++) {
					AvatarHolder holder = group2Items.get(group2Items.size() - 1 - k);
					holder.avatarImage.setVisibility(View.INVISIBLE);
					holder.statusText.setVisibility(View.INVISIBLE);
					holder.selectedMark.setVisibility(View.INVISIBLE);
					holder.nameText.setVisibility(View.INVISIBLE);
				}
			}
			// Padding slots have a null faceInfo and are skipped.
			loopItem2: 
				for(int i =0; i < group2Items.size();i++) {
					AvatarHolder holder = group2Items.get(i);
					FaceInfo faceInfo = holder.faceInfo;
					if( faceInfo == null) {
						continue loopItem2;
					}
					float price = faceInfo.getScore();
					int ifBuy = faceInfo.getIfBuy();
					int ifUse = faceInfo.getIfUse();
					
					//如果没有购买，显示价格
					if( 1 != ifBuy) {
						// An unbought face shows its price followed by a suffix string, e.g. score
						// 5.0 gives "5.0" and then the suffix.
						holder.statusText.setText(price + getString(R.string.useravataractivity_4));
					}else {
						// A bought face gets one label if it is in use and another if not; the
						// 4488 success handler reuses these same two strings.
						if(1 != ifUse){
							//如果已经购买，但是还没使用
							String txt = getString(R.string.avatar_buyed2);
							holder.statusText.setText(txt);
						}else{
							//如果已经购买，并已使用
							String txt = getString(R.string.avatar_buyok);
							holder.statusText.setText(txt);
						}
					}
					Bitmap map = avatarLoader.loadBitmap(AppConfig.imageCachePath, faceInfo.getImgSrc(), this);
					if(map != null) {
						holder.avatarImage.setImageBitmap(map);
					}
				}
		}
	}
	/**
	 * Group two is searched first, then group one, and the first holder whose image URL matches
	 * gets the fade-in; a null bitmap is ignored.
	 */
	@Override
	public void onImageLoaded(Bitmap bitmap, String url) {
		AvatarHolder target = null;
		loop: 
			for(int i=0; i<group2Items.size(); i++) {
				AvatarHolder holder = group2Items.get(i);
				if(holder.faceInfo != null) {
					if(holder.faceInfo.getImgSrc().equals(url)) {
						target = holder;
						break loop;
					}
				}
			}
		if(target == null) {
			loop2: 
				for(int i=0; i<group1Items.size(); i++) {
					AvatarHolder holder = group1Items.get(i);
					if(holder.faceInfo != null) {
						if(holder.faceInfo.getImgSrc().equals(url)) {
							target = holder;
							break loop2;
						}
					}
				}
		}
		
		if(target != null) {
			if(bitmap != null) {
				AnimationUtil.fadeIn(target.avatarImage, bitmap);
			}
		}
	}

	@Override
	public int getPageId() {
		return 4487;
	}
}
