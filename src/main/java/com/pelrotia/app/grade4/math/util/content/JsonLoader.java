/*
 * Reads the catalogue JSON and merges it into local storage. Contents go through DownloadDao,
 * campaigns through QuizDao and CampaignManager, and the optional ad timing settings into
 * Preferences. load is the entry point: it parses the stream, merges contents before campaigns,
 * and broadcasts JSON_PARSED only once both have finished without an exception. parse and
 * loadIntegerMap read the whole stream through FileUtil, which closes it.
 */
package com.pelrotia.app.grade4.math.util.content;

import android.content.Context;
import android.graphics.Color;

import com.pelrotia.app.grade4.math.dao.DownloadDao;
import com.pelrotia.app.grade4.math.dao.QuizDao;
import com.pelrotia.app.grade4.math.data.CampaignManager;
import com.pelrotia.app.grade4.math.model.Campaign;
import com.pelrotia.app.grade4.math.model.Content;
import com.pelrotia.app.grade4.math.util.BroadcastHelper;
import com.pelrotia.app.grade4.math.util.FileUtil;
import com.pelrotia.app.grade4.math.util.Logger;
import com.pelrotia.app.grade4.math.util.Preferences;
import com.pelrotia.app.grade4.math.util.security.ApiKeys;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Loads the application catalogue (res/raw/json, or PAPERBOY app/&lt;uid&gt;.json):
 * <pre>
 * {"contents": [{"id", "name", "version", "url", "productId", "size", "freeChapters",
 *                "prepackaged", "position"}],
 *  "campaigns": [{"name", "start", "end", "url", "version"}],
 *  "settings": {"adHideDelay", "adShowDelay", "interstitialFrequency"}}
 * </pre>
 * Relative urls are resolved against the PAPERBOY base url. "size" above 0 with "prepackaged" 0
 * or more marks a content whose package ships with the app. Contents missing from the list, or
 * with a negative position, are flagged for removal; a newer version of an installed content or
 * of a downloaded campaign becomes its update url.
 */
public final class JsonLoader {

    private static final String TAG = JsonLoader.class.getName();

    private JsonLoader() {
    }

    public static JSONObject parse(InputStream stream) throws JSONException {
        // The whole stream is read into memory and closed before parsing begins.
        return new JSONObject(FileUtil.readString(stream));
    }

    public static JSONObject loadObject(InputStream stream) throws JSONException {
        return parse(stream);
    }

    /**
     * Values are numbers or colour strings such as "#ff8800".
     */
    public static HashMap<String, Integer> loadIntegerMap(File file) throws Exception {
        // The file stream is closed by FileUtil once it has been read.
        JSONObject obj = parse(new FileInputStream(file));
        HashMap<String, Integer> map = new HashMap<>();
        for (Iterator<String> keys = obj.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = obj.get(key);
            // A string goes through Color.parseColor, so "#ff8800" becomes the opaque ARGB int
            // 0xFFFF8800. A string that is not a colour throws IllegalArgumentException, which
            // fails the whole map.
            map.put(key, value instanceof String ? Color.parseColor((String) value) : obj.getInt(key));
        }
        return map;
    }

    /**
     * Returns 1 when the catalogue was stored, 0 when it could not be read. JSON_PARSED is sent
     * after a successful load.
     */
    public static int load(InputStream stream, Context context) {
        try {
            JSONObject root = parse(stream);
            // "contents" is required, since getJSONArray throws when it is missing. "campaigns"
            // and "settings" are optional.
            loadContents(root.getJSONArray("contents"), context);
            loadCampaigns(root.optJSONArray("campaigns"), context);
            JSONObject settings = root.optJSONObject("settings");
            if (settings != null) {
                Preferences preferences = Preferences.getInstance(context);
                // With a settings object present, each missing field stores its default of 7, 30
                // or 8. Without the object, nothing is written and earlier values remain.
                preferences.putInt("&p7654vd", settings.optInt("adHideDelay", 7));
                preferences.putInt("a0rhzuiFZrzhuo", settings.optInt("adShowDelay", 30));
                preferences.putInt("gfsoe75fdszeRrf", settings.optInt("interstitialFrequency", 8));
            }
        } catch (Exception e) {
            Logger.error(TAG, "Error while loading json", e);
            // Any exception, including a missing "contents" array or a malformed url, ends here,
            // and no event is sent.
            return 0;
        }
        BroadcastHelper.sendEvent(context, BroadcastHelper.AppEvent.JSON_PARSED);
        return 1;
    }

    private static void loadContents(JSONArray contents, Context context) throws Exception {
        DownloadDao dao = new DownloadDao(context);
        // Collects every listed uid so the sweep after the loop can find rows missing from this
        // catalogue.
        Set<String> listed = new HashSet<>();
        for (int i = 0; i < contents.length(); i++) {
            JSONObject item = contents.getJSONObject(i);
            String uid = item.getString("id");
            listed.add(uid);
            Content content = dao.findByUniqueId(uid);
            boolean isNew = content == null;
            if (isNew) {
                content = new Content();
                content.setUid(uid);
            }
            // A missing version reads as 0.
            float version = (float) item.optDouble("version", 0);
            String url = resolve(item.optString("url", null));
            // A content that is not installed takes the catalogue version. An installed one keeps
            // its own version and gets an update url only when the catalogue version is higher:
            // installed 1.0 against 1.2 sets it, while 1.2 against 1.2 leaves it as it was.
            if (!content.isInstalled()) {
                content.setVersion(version);
            } else if (version > content.getVersion()) {
                content.setUpdateUrl(url);
            }
            content.setName(item.getString("name"));
            // The download url is replaced for every content, installed or not.
            content.setDownloadUrl(url);
            content.setKey(item.optString("productId", null));
            content.setPackageSize(item.optLong("size", 0));
            content.setCapping(item.optInt("freeChapters", 0));
            content.setPrepackagedId(item.optLong("prepackaged", -1));
            // A missing position defaults to the entry's index in the array.
            content.setTimestamp(item.optLong("position", i));
            if (isNew) {
                dao.insert(content);
            } else {
                dao.update(content);
            }
        }
        // Every stored row whose uid is absent from this catalogue is reset and saved; what reset
        // clears is decided by Content.
        for (Content content : dao.listAll()) {
            if (!listed.contains(content.getUid())) {
                content.reset();
                dao.update(content);
            }
        }
    }

    private static void loadCampaigns(JSONArray campaigns, Context context) throws Exception {
        if (campaigns == null) {
            return;
        }
        QuizDao dao = new QuizDao(context);
        List<Campaign> listed = new ArrayList<>();
        boolean updateAvailable = false;
        for (int i = 0; i < campaigns.length(); i++) {
            JSONObject item = campaigns.getJSONObject(i);
            // The campaign row is looked up, or created, by name, so the name links a catalogue
            // entry to its stored campaign.
            Campaign campaign = dao.getOrCreate(item.getString("name"));
            String url = resolve(item.getString("url"));
            campaign.setStartText(item.optString("start", null));
            campaign.setEndText(item.optString("end", null));
            campaign.setImage(url);
            // Only an enabled campaign whose catalogue version is higher than its stored type gets
            // the update link.
            if (campaign.isEnabled() && item.optInt("version") > campaign.getType()) {
                campaign.setLink(url);
                // The |= keeps the flag true once any active campaign has an update, so one event
                // covers them all.
                updateAvailable |= campaign.isActive();
            }
            dao.update(campaign);
            listed.add(campaign);
        }
        // Passes the catalogue's campaigns in array order together with the DAO's sorted list of
        // all stored campaigns.
        new CampaignManager(context).replaceCampaigns(listed, dao.listSorted());
        if (updateAvailable) {
            BroadcastHelper.sendEvent(context, BroadcastHelper.AppEvent.ON_GOING_CAMPAIGN_UPDATE_AVAILABLE);
        }
    }

    private static String resolve(String url) throws Exception {
        // A relative value such as pkg/a.zip resolves against the base url's folder, while a value
        // with its own scheme is kept as it is. A malformed value throws and fails the whole load.
        return url == null ? null : new URL(new URL(ApiKeys.PAPERBOY.baseUrl), url).toString();
    }
}
