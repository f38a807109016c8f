package com.pelrotia.app.grade4.math.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelrotia.app.grade4.math.util.Preferences.ContestKey;
import com.pelrotia.app.grade4.math.util.Preferences.GcmKey;
import com.pelrotia.app.grade4.math.util.Preferences.PrefKey;
import com.pelrotia.app.grade4.math.util.Preferences.PrefKey2;
import com.pelrotia.app.grade4.math.util.Preferences.PrefKeyLong;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    /** Each key type keeps its own value, and a new instance reads what an earlier one wrote. */
    @Test
    public void eachKeyTypeKeepsItsValue() {
        Preferences writer = Preferences.getInstance(RuntimeEnvironment.getApplication());
        writer.putBoolean(PrefKey.FIRST_STARTUP, true);
        writer.putString(PrefKey2.LICENSE_CODE, "CODE-1");
        writer.putString(GcmKey.UPLOAD_PARENT_MAIL, "parent@example.com");
        writer.put(ContestKey.CONTEST_TOKEN, "token");
        writer.put(PrefKeyLong.CONTEST_REWARD_DEADLINE, 1234L);
        writer.putLong("player_id", 7L);
        writer.putInt("OBB_VERSION", 3);

        Preferences reader = Preferences.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(reader.getBoolean(PrefKey.FIRST_STARTUP, false));
        assertEquals("CODE-1", reader.getString(PrefKey2.LICENSE_CODE, null));
        assertEquals("parent@example.com", reader.getString(GcmKey.UPLOAD_PARENT_MAIL, ""));
        assertEquals("token", reader.get(ContestKey.CONTEST_TOKEN));
        assertEquals(1234L, reader.get(PrefKeyLong.CONTEST_REWARD_DEADLINE));
        assertEquals(7L, reader.getLong("player_id"));
        assertEquals(3, reader.getInt("OBB_VERSION"));
        // ChapterRow and ContentHelper read the player id as text.
        assertEquals("7", reader.getString("player_id"));
    }
}
