/*
 * Shows a banner for the selected campaign and moves to that campaign's next ad on each loadBanner
 * call. The campaign is read from QuizDao once at construction and dropped when it is free, which
 * makes hasBanner false and every load fail. A successful load picks the next ad, charges its
 * capping, shows the image as a GIF web view or a plain image, reports onAdLoaded and logs an
 * impression. A tap on either view opens the ad's URL.
 */
package com.pelrotia.app.grade4.math.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelrotia.app.grade4.math.dao.AdCampaignDao;
import com.pelrotia.app.grade4.math.dao.QuizDao;
import com.pelrotia.app.grade4.math.model.BannerAd;
import com.pelrotia.app.grade4.math.model.Campaign;
import com.pelrotia.app.grade4.math.util.AnalyticsHelper;
import com.pelrotia.app.grade4.math.util.ContextPaths;
import com.pelrotia.app.grade4.math.util.Logger;
import com.pelrotia.app.grade4.math.util.display.ImageUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

import java.io.File;
import java.util.List;

public class BannerAdView extends RelativeLayout implements View.OnClickListener{
	private final static String TAG = BannerAdView.class.getSimpleName();
	
	/**
	 * Shared by all instances, so the rotation continues across banner views. It advances before
	 * use, so with three ads and a starting value of 0 the first load shows index 1.
	 */
	private static int currentIndex = 0;
	private final GifWebView gifView;
	private final ImageView imageView;
	private AdListener adListener;
	private final Context context;
	private final QuizDao dbHelper;
	/**
	 * Null when nothing is selected or the selected campaign is free.
	 */
	private final Campaign banner;
	/**
	 * Set by loadBanner and read by openLink, so a click relies on an earlier successful load.
	 */
	private BannerAd currentAd;
	/**
	 * Must be set before loadBanner, which returns false while it is null; it selects which image
	 * file of the ad is used.
	 */
	private AdSize adSize;
	
	public BannerAdView(Context context) {
		super(context);
		this.context = context;
		dbHelper = new QuizDao(this.context);
		Campaign selected = dbHelper.getSelected();
		
		if(selected != null && selected.isFree()){
			selected = null;
		}
		
		this.banner = selected;
		imageView = new ImageView(this.context);
		gifView = new GifWebView(this.context);	
	}
	
	/**
	 * Opens the ad's URL with an ACTION_VIEW intent from the view's context, then records a click
	 * event for the campaign.
	 */
	private void openLink(){
		Uri uri = Uri.parse(currentAd.getUrl());
		Intent goToAd = new Intent(Intent.ACTION_VIEW, uri);
		
		context.startActivity(goToAd);
		AnalyticsHelper.sendCampaignEvent(context, banner, "Banner clicks");
	}
	
	/**
	 * The parent must be an ExpandableBannerLinearLayout, or the cast throws.
	 */
	private ExpandableBannerLinearLayout getBannerLayout(){
		return (ExpandableBannerLinearLayout)getParent();
	}
	
	/**
	 * 
	 * @return true if a banner was shown
	 */
	@SuppressLint("ClickableViewAccessibility")
	public boolean loadBanner(){
		// Both views are removed first, so every failed load below leaves the banner empty.
		removeView(gifView);
		removeView(imageView);
		
		if(banner == null)
			return false;
		
		if(adSize == null)
			return false;
			
		AdCampaignDao campaignDao = new AdCampaignDao(context);
		List<BannerAd> ads = campaignDao.listByQuiz(banner);
		
		if(ads.size() == 0)
			return false;
		// The modulo keeps the index valid even if the list is shorter than at the last load.
		currentIndex = (currentIndex + 1) % ads.size();
		currentAd = ads.get(currentIndex);
		
		String path = ContextPaths.getCampaignPath(context, banner) + currentAd.getImageFor(adSize);
		
		File file = new File(path);
		
		if(!file.exists()){
			Logger.info(TAG, "File " + path + " not found");
			return false;
		}else{
			// A capped ad spends one print and is saved before it is displayed.
			if(currentAd.hasCapping()){
				currentAd.setCappingLeft(currentAd.getCappingLeft() - 1);
				campaignDao.update(currentAd);
			}
			
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			// The on-screen size comes from the bitmap scaled for the ad's density; GIFs are
			// decoded too, just to measure them.
			Point scaledSize = ImageUtils.scaledSize(bitmap, currentAd.getDensity());
			
			// GIF files go to the web view, centred in this layout; other images are stretched to
			// the scaled size with FIT_XY.
			if(path.endsWith(".gif")){
				LayoutParams params = new LayoutParams(
						scaledSize.x,
						scaledSize.y
						);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				
				addView(gifView);
				gifView.setFilePath(path);
				gifView.setLayoutParams(params);
				gifView.setOnClickListener(this);
			}else{
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setImageBitmap(bitmap);
				addView(imageView, scaledSize.x, scaledSize.y);
				imageView.setOnClickListener(this);
			}
			// The listener hears only successful loads; failures just return false.
			if(adListener != null)
				adListener.onAdLoaded();
			AnalyticsHelper.sendCampaignEvent(context, banner, "Banner prints");
		}
		
		return true;
	}
	
	public boolean hasBanner(){
		return banner != null;
	}

	@Override
	public void onClick(View v) {
		if(v == imageView || v == gifView)
			openLink();
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}
}
