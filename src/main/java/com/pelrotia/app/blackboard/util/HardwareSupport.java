package com.pelrotia.app.blackboard.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Device capabilities the blackboard depends on.
 */
public class HardwareSupport {

    /**
     * The chalk size slider is dragged with a finger, so it is offered only on touch screens.
     */
    public static boolean isSliderSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
    }
}
