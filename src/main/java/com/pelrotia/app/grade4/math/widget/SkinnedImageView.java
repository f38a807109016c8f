/*
 * Shows an image resource, or, when SkinAssets has a skin image for that resource, the skin bitmap
 * sized by the skin's scale. Each dimension declared wrap_content is set to the skin size, and the
 * wrap_content setting is remembered so it can be restored when no skin applies. Resources given
 * in XML through android:src also go through this lookup, and the ON_GOING_CAMPAIGN_DELETED
 * receiver is registered only while the view is attached.
 */
package com.pelrotia.app.grade4.math.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelrotia.app.grade4.math.util.BroadcastHelper;
import com.pelrotia.app.grade4.math.util.BroadcastHelper.AppEvent;
import com.pelrotia.app.grade4.math.util.ads.BannerImageLocator;
import com.pelrotia.app.grade4.math.util.ads.SkinAssets;
import com.pelrotia.app.grade4.math.util.display.ImageUtils;

/**
 * An image view that can use a skinned version of the underlying resource to load its content from
 */
public class SkinnedImageView extends ImageView {
    /**
     * Sentinel meaning no size has been saved for a dimension.
     */
    private static int UNSET_SIZE = -1234;
    BannerImageLocator skin;
    int imageResId = -1;
    int skinWidth;
    int skinHeight;
    int savedWidth = UNSET_SIZE;
    int savedHeight = UNSET_SIZE;
    BroadcastReceiver campaignDeletedReceiver;

    public SkinnedImageView(Context context, AttributeSet attributes) {
        super(context, attributes);
        campaignDeletedReceiver = new SkinnedImageViewReceiver(this);
        if (attributes != null) {
            // Sends the XML src through setImageResource so it gets the skin lookup too.
            int suggestedResID = attributes.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
            if (suggestedResID != 0) {
                setImageResource(suggestedResID);
            }
        }
    }

    /**
     * Dimensions with exact sizes are left alone. With width wrap_content and a 120-pixel skin,
     * width becomes 120 and savedWidth records wrap_content; a later 150-pixel skin still resizes
     * it because savedWidth is wrap_content and 120 differs. Without a skin, saved values are put
     * back and reset to the sentinel. Returns early while there are no layout params.
     */
    private void applySkinSize() {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            return;
        }
        if (skin != null) {
            if ((savedWidth == ViewGroup.LayoutParams.WRAP_CONTENT && params.width != skinWidth)
                    || params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                savedWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.width = skinWidth;
            }
            if ((savedHeight == ViewGroup.LayoutParams.WRAP_CONTENT && params.height != skinHeight)
                    || params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                savedHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = skinHeight;
            }
        } else {
            if (savedHeight != UNSET_SIZE) {
                params.height = savedHeight;
                savedHeight = UNSET_SIZE;
            }
            if (savedWidth != UNSET_SIZE) {
                params.width = savedWidth;
                savedWidth = UNSET_SIZE;
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BroadcastHelper.register(getContext(), AppEvent.ON_GOING_CAMPAIGN_DELETED, campaignDeletedReceiver);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BroadcastHelper.unregister(getContext(), campaignDeletedReceiver);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after the superclass measures, covering views that got their layout params after
        // setImageResource.
        applySkinSize();
    }

    @Override
    public void setImageResource(int resId) {
        imageResId = resId;
        skin = SkinAssets.getImage(getContext(), resId);
        if (skin != null) {
            Bitmap bmp = skin.loadBitmap();
            Point size = ImageUtils.scaledSize(bmp, skin.getScale());
            skinWidth = size.x;
            skinHeight = size.y;
            setImageBitmap(bmp);
        } else {
            super.setImageResource(resId);
        }
        applySkinSize();
    }

}
