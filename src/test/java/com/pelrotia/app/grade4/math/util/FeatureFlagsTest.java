package com.pelrotia.app.grade4.math.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelrotia.app.grade4.math.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FeatureFlagsTest {

    /** The flags and settings are the edition's resources, and no flag unlocks the content. */
    @Test
    public void flagsComeFromTheResources() {
        Context context = RuntimeEnvironment.getApplication();
        FeatureFlags.init(context);

        assertEquals(context.getResources().getBoolean(R.bool.flag_power_ups_enabled),
                FeatureFlags.isEnabled(context, FeatureFlags.FeatureFlag.POWER_UPS_ENABLED));
        assertTrue(FeatureFlags.isEnabled(context, FeatureFlags.FeatureFlag.LICENSING_ENABLED));
        assertEquals(context.getString(R.string.application_uid),
                FeatureFlags.getString(context, FeatureFlags.StringSetting.APPLICATION_UID));
        assertEquals(Locale.forLanguageTag(context.getString(R.string.flag_locale)).getLanguage(), FeatureFlags.getLanguage());
        assertFalse(FeatureFlags.isUnlocked());
    }
}
