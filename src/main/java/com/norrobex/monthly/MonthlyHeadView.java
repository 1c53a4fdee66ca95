/*
 * Header shown above a monthly bundle's book list: cover, title, current and struck-through
 * original price, buyer count and a buy button. bindInfo keeps the BookBundle for
 * getMonthlyDetialInfo and copies each field into its view. updateBuyButton picks the button text
 * and enabled state from the price and the status flag. The cover comes from ImageLoader's cache
 * when it is there; otherwise a default image stays until the asynchronous load reaches
 * onImageLoaded.
 */
package com.norrobex.monthly;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.protocol.control.dataControl.BookBundle;
import com.norrobex.util2.AnimationUtil;
import com.norrobex.util2.ImageLoader;

import jb.activity.mbook.R;

public class MonthlyHeadView extends LinearLayout implements ImageLoader.ImageLoadListener
{
	ImageView coverView = null;
	TextView titleView = null;
	TextView oldPriceView = null;
	TextView priceView = null;
	TextView buyCountView = null;
	Button buyButton = null;
	private ImageLoader imageLoader = null;

	/**
	 * Null until bindInfo is first called; the buy handler in MonthlyDetailActivity reads it
	 * through getMonthlyDetialInfo.
	 */
	private BookBundle monthlyInfo = null;

	public MonthlyHeadView(Context context)
	{
		super(context);
		initView();
	}

	protected void initView()
	{
		inflate(getContext(), R.layout.mb_monthlydetail_head, this);
		imageLoader = ImageLoader.getInstance();

		coverView = (ImageView) findViewById(R.id.ivBookCover);
		buyCountView = (TextView) findViewById(R.id.tvbuyCount);
		oldPriceView = (TextView) findViewById(R.id.tvOldPrice);
		priceView = (TextView) findViewById(R.id.tvPrice);
		titleView = (TextView) findViewById(R.id.tvTitle);
		// setFlags replaces the paint's whole flag set with the strike-through flag; it does not
		// add to the existing flags.
		oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		buyButton = (Button) findViewById(R.id.ok);
	}

	public void bindInfo(BookBundle info)
	{
		monthlyInfo = info;
		setTitle(info.getTitle());
		setPrice(info.getPrice());
		setOldPrice(info.getOriginalPrice());
		setBuyCount(info.getUsers());
		// The button state depends on both the price and the bundle's status, which is passed as
		// the flag.
		updateBuyButton(info.getPrice(), info.getStatus());
		setCover(info.getImgSrc());
	}

	public BookBundle getMonthlyDetialInfo()
	{
		return monthlyInfo;
	}

	/**************
	 * 更新购买按钮
	 * **************/
	public void updateBuyButton(double price, int flag)
	{
		// The price is compared with exactly 0. Price 0 with flag 4 disables the button, while
		// price 9.9 with flag 4 enables it with monthlydetailheadview_2. A flag listed in neither
		// switch, such as 3 at price 0, leaves the button's text, state and background as they
		// were.
		if (price == 0)
		{
			switch (flag)
			{
			case 0:
			case 1:
				 buyButton.setText(R.string.monthlydetailheadview_10);
				buyButton.setClickable(true);
				buyButton.setEnabled(true);
				buyButton.setBackgroundResource(R.drawable.mb_personcenter_chongzhibutton_selector);
				break;
			case 2:
			case 4:
				 buyButton.setText(R.string.monthlydetailheadview_3); 
				buyButton.setClickable(false);
				buyButton.setEnabled(false);
				buyButton.setBackgroundResource(R.drawable.mb_back_button_cannot_sel);
				break;
			}
		}
		else
		{
			switch (flag)
			{
			case 0:
				buyButton.setText(R.string.monthlydetailheadview_1);
				buyButton.setClickable(true);
				buyButton.setEnabled(true);
				buyButton.setBackgroundResource(R.drawable.mb_personcenter_chongzhibutton_selector);
				break;
			case 1:
			case 4:
				 buyButton.setText(R.string.monthlydetailheadview_2);
				buyButton.setClickable(true);
				buyButton.setEnabled(true);
				buyButton.setBackgroundResource(R.drawable.mb_personcenter_chongzhibutton_selector);
				break;
			case 2:
				buyButton.setText(R.string.monthlydetailheadview_3);
				buyButton.setClickable(false);
				buyButton.setEnabled(false);
				buyButton.setBackgroundResource(R.drawable.mb_back_button_cannot_sel);
				break;
			case 3:
				buyButton.setText(R.string.monthlydetailheadview_4);
				buyButton.setClickable(false);
				buyButton.setEnabled(false);
				buyButton.setBackgroundResource(R.drawable.mb_back_button_cannot_sel);
				break;
			}
		}
	}

	public void setTitle(String title)
	{
		titleView.setText(title);
	}

	public void setOldPrice(int oldPrice)
	{
		// oldPrice is an int and price is a double, so 20 and 10 appear as "￥20" and "￥10.0"
		// before the shared suffix.
		oldPriceView.setText("￥" + oldPrice + getResources().getString(R.string.monthlydetailheadview_5));
	}

	public void setPrice(double price)
	{
		priceView.setText("￥" + price + getResources().getString(R.string.monthlydetailheadview_5));
	}

	public void setBuyCount(int count)
	{

		// The count sits between the string resources monthlydetailheadview_6 and
		// monthlydetailheadview_7.
		buyCountView.setText(getResources().getString(R.string.monthlydetailheadview_6) + count + getResources().getString(R.string.monthlydetailheadview_7));
	}

	/**
	 * 显示图片
	 * 
	 * @param bitmap
	 */
	public void setConver(Bitmap bitmap)
	{
		coverView.setImageBitmap(bitmap);
	}

	/**
	 * 设置购买键的点击事件
	 * 
	 * @param listener
	 */
	public void setBuyOnclickListener(View.OnClickListener listener)
	{
		buyButton.setOnClickListener(listener);
	}

	public void setCover(String imgsrc)
	{
		// On a cache hit the bitmap is shown at once. On a miss the default cover is shown and
		// loadBitmap starts, using AppConfig.imageCachePath, with this view as listener.
		Bitmap bitmap = imageLoader.getCachedBitmap(imgsrc);
		if (bitmap != null)
		{
			coverView.setImageBitmap(bitmap);
		}
		else
		{
			coverView.setImageResource(R.drawable.mb_default_norrobex_cover);
			imageLoader.loadBitmap(AppConfig.imageCachePath, imgsrc, this);
		}
	}

	@Override
	public void onImageLoaded(Bitmap image, String id)
	{
		// A null result keeps the default cover; a loaded image fades in.
		if (image != null)
		{
			AnimationUtil.fadeIn(coverView, image);
		}
	}

	@Override
	public boolean isCanceled()
	{
		// Returns false, so this view never asks ImageLoader to drop a pending load.
		return false;
	}
}
