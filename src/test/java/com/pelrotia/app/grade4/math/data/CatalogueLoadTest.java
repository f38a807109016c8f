/*
 * Robolectric tests of JsonLoader.load, which parses a catalogue JSON into content rows read
 * through DownloadDao and campaign rows read through QuizDao, and returns a count. In these tests
 * the count is 1 for a one-content catalogue and 0 for an unreadable one. setUp takes a context
 * with a fresh database and fresh download singletons from TestData and records each JSON_PARSED
 * broadcast in events. load wraps a JSON string as a byte stream.
 */
package com.pelrotia.app.grade4.math.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.dao.DownloadDao;
import com.pelrotia.app.grade4.math.dao.QuizDao;
import com.pelrotia.app.grade4.math.model.Campaign;
import com.pelrotia.app.grade4.math.model.Content;
import com.pelrotia.app.grade4.math.util.BroadcastHelper;
import com.pelrotia.app.grade4.math.util.ads.AdTimings;
import com.pelrotia.app.grade4.math.util.content.JsonLoader;
import com.pelrotia.app.grade4.math.util.security.ApiKeys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CatalogueLoadTest {

    private Context context;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        context = TestData.freshApp();
        BroadcastHelper.register(context, BroadcastHelper.AppEvent.JSON_PARSED, new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                events.add("JSON_PARSED");
            }
        });
    }

    private int load(String json) {
        // The test JSON is plain ASCII, so the platform charset used by getBytes does not change
        // the bytes.
        return JsonLoader.load(new ByteArrayInputStream(json.getBytes()), context);
    }

    @Test
    public void firstStartLoadOfTheBundledCatalogueCreatesTheContentRows() {
        assertEquals(1, JsonLoader.load(context.getResources().openRawResource(R.raw.json), context));
        // Runs the main looper so the broadcast sent by load reaches the receiver before events is
        // counted.
        shadowOf(Looper.getMainLooper()).idle();

        DownloadDao dao = new DownloadDao(context);
        assertEquals(1, dao.listOrdered().size());
        Content content = dao.findByUniqueId(TestData.CONTENT_UID);
        assertEquals("Grade 4 Maths", content.getName());
        assertFalse(content.isInstalled());
        assertTrue(content.isPrepackaged(context));
        assertEquals(0, content.getPrepackagedId());
        assertEquals(2, content.getCapping());
        // The content's relative url is joined to the PAPERBOY base url.
        assertEquals(ApiKeys.PAPERBOY.baseUrl + "content/g4math.zip", content.getDownloadUrl());
        // Loading the catalogue also sets the interstitial frequency, to 8.
        assertEquals(8, AdTimings.getInterstitialFrequency(context));
        assertEquals(1, events.size());
    }

    @Test
    public void reloadOffersTheNewVersionOfAnInstalledContentAndFlagsTheDroppedOnes() {
        load("{\"contents\":[{\"id\":\"a\",\"name\":\"A\",\"version\":1.0,\"url\":\"a.zip\"},"
                + "{\"id\":\"b\",\"name\":\"B\",\"version\":1.0,\"url\":\"b.zip\"}]}");
        DownloadDao dao = new DownloadDao(context);
        Content a = dao.findByUniqueId("a");
        a.setInstalled(true);
        // Marking "a" installed makes the reload treat its new entry as an update.
        dao.update(a);

        assertEquals(1, load("{\"contents\":[{\"id\":\"a\",\"name\":\"A\",\"version\":2.0,\"url\":\"a2.zip\"}]}"));

        a = dao.findByUniqueId("a");
        assertEquals(1.0f, a.getVersion(), 0f);
        // The installed row keeps version 1.0; the new url, joined to the base as base + "a2.zip",
        // goes into the update url instead of replacing the content.
        assertEquals(ApiKeys.PAPERBOY.baseUrl + "a2.zip", a.getUpdateUrl());
        // "b" is missing from the reload, so it is flagged rather than deleted. listOrdered
        // already leaves it out (size 1), and only removeFlagged deletes the row.
        assertTrue(dao.findByUniqueId("b").isUnset());
        assertEquals(1, dao.listOrdered().size());
        dao.removeFlagged();
        assertNull(dao.findByUniqueId("b"));
    }

    @Test
    public void catalogueCampaignsBecomeRowsToDownloadAndGoWhenDropped() {
        load("{\"contents\":[],\"campaigns\":[{\"name\":\"spring\",\"start\":\"2000-01-01 00:00:00\","
                + "\"end\":\"2999-12-31 00:00:00\",\"url\":\"campaign/spring.zip\",\"version\":1}]}");
        QuizDao dao = new QuizDao(context);
        Campaign spring = dao.getByName("spring");
        // The campaign's zip url, joined to the base, is what getAdUnitId returns.
        assertEquals(ApiKeys.PAPERBOY.baseUrl + "campaign/spring.zip", spring.getAdUnitId());
        assertTrue(spring.isActive());
        // Active because its dates span the present, yet not enabled right after the load.
        assertFalse(spring.isEnabled());

        load("{\"contents\":[],\"campaigns\":[]}");

        // A campaign dropped from the catalogue is deleted at once, unlike a dropped content,
        // which is only flagged.
        assertNull(dao.getByName("spring"));
    }

    @Test
    public void anUnreadableCatalogueChangesNothing() {
        // One entry without an id makes the whole load return 0.
        assertEquals(0, load("{\"contents\":[{\"name\":\"no id\"}]}"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, new DownloadDao(context).countAll());
        // Nothing is stored and no JSON_PARSED broadcast is sent.
        assertTrue(events.isEmpty());
    }
}
