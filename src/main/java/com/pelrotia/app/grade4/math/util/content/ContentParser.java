/*
 * Parses a campaign package's JSON once, in the constructor, into a Campaign, an Advertizer and
 * three ad lists. The getters then hand out those same mutable objects. Only the "campaign" object
 * and its "name" are required; a missing one throws JSONException. Every other field falls back to
 * null, 0, false, -1 or a density of 1.0. An array element that is not an object also throws, so
 * one bad entry fails the whole parse.
 */
package com.pelrotia.app.grade4.math.util.content;

import com.pelrotia.app.grade4.math.model.Advertizer;
import com.pelrotia.app.grade4.math.model.BannerAd;
import com.pelrotia.app.grade4.math.model.Campaign;
import com.pelrotia.app.grade4.math.model.InterstitialAd2;
import com.pelrotia.app.grade4.math.model.StartupAd;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the JSON file of a campaign package:
 * <pre>
 * {"campaign": {"name", "description" (uid of its quiz content, optional), "version", "order",
 *               "picture", "thumbnail", "banner", "free"},
 *  "advertizer": {"name", "facebookUrl", "googlePlusUrl", "twitterUrl"},
 *  "banners": [{"imageSmall", "imageMedium", "imageLarge", "url", "capping", "density"}],
 *  "interstitials": [same fields as banners],
 *  "startups": [{"url", "video", "videoUrl", "minimumPlayback", "presentation", "capping"}]}
 * </pre>
 * The campaign name must match the one of its catalogue entry. Capped ads start with their full
 * capping left.
 */
public class ContentParser {

    /**
     * These are filled only in the constructor and returned without copying, so a change made by
     * one caller is seen by every other caller.
     */
    private final Campaign campaign = new Campaign();
    private final Advertizer advertizer = new Advertizer();
    private final List<BannerAd> banners = new ArrayList<>();
    private final List<InterstitialAd2> interstitials = new ArrayList<>();
    private final List<StartupAd> startups = new ArrayList<>();

    public ContentParser(String json) throws JSONException {
        JSONObject root = new JSONObject(json);

        JSONObject c = root.getJSONObject("campaign");
        campaign.setName(c.getString("name"));
        // optString with a null default keeps absent fields null rather than "".
        campaign.setDescription(c.optString("description", null));
        // The package's "version" is stored as the campaign type; an absent version gives 0.
        campaign.setType(c.optInt("version"));
        // Returns -1 when "order" is absent, so an unordered campaign can be told apart from order
        // 0.
        campaign.setOrder(c.optInt("order", -1));
        campaign.setPicture(c.optString("picture", null));
        campaign.setThumbnail(c.optString("thumbnail", null));
        campaign.setBanner(c.optString("banner", null));
        // Returns false when "free" is absent.
        campaign.setFree(c.optBoolean("free"));

        // The advertizer is optional. Without it, getAdvertizer still returns an Advertizer, just
        // with no fields set.
        JSONObject a = root.optJSONObject("advertizer");
        if (a != null) {
            advertizer.setName(a.optString("name", null));
            advertizer.setFacebookUrl(a.optString("facebookUrl", null));
            advertizer.setGooglePlusUrl(a.optString("googlePlusUrl", null));
            advertizer.setTwitterUrl(a.optString("twitterUrl", null));
        }

        JSONArray list = root.optJSONArray("banners");
        // The null check inside the loop condition turns an absent array into an empty list
        // instead of an error.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            BannerAd ad = new BannerAd();
            ad.setImageSmall(o.optString("imageSmall", null));
            ad.setImageMedium(o.optString("imageMedium", null));
            ad.setImageLarge(o.optString("imageLarge", null));
            ad.setUrl(o.optString("url", null));
            // An absent capping gives 0 for both the capping and the capping left.
            ad.setCapping(o.optInt("capping"));
            ad.setCappingLeft(o.optInt("capping"));
            // An absent density counts as 1.0.
            ad.setDensity(o.optDouble("density", 1.0));
            banners.add(ad);
        }

        list = root.optJSONArray("interstitials");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            InterstitialAd2 ad = new InterstitialAd2();
            ad.setImageSmall(o.optString("imageSmall", null));
            ad.setImageMedium(o.optString("imageMedium", null));
            ad.setImageLarge(o.optString("imageLarge", null));
            ad.setUrl(o.optString("url", null));
            ad.setCapping(o.optInt("capping"));
            ad.setCappingLeft(o.optInt("capping"));
            ad.setDensity(o.optDouble("density", 1.0));
            interstitials.add(ad);
        }

        list = root.optJSONArray("startups");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            StartupAd ad = new StartupAd();
            ad.setUrl(o.optString("url", null));
            // Startup entries have no image fields. The "video" value is stored in imageMedium and
            // "videoUrl" in imageSmall, so readers of a StartupAd find them there.
            ad.setImageMedium(o.optString("video", null));
            ad.setImageSmall(o.optString("videoUrl", null));
            // minimumPlayback and presentation are 0 when absent.
            ad.setMinimumPlayback(o.optInt("minimumPlayback"));
            ad.setPresentation(o.optInt("presentation"));
            ad.setCapping(o.optInt("capping"));
            ad.setCappingLeft(o.optInt("capping"));
            startups.add(ad);
        }
    }

    public Campaign getCampaign() {
        return campaign;
    }

    public Advertizer getAdvertizer() {
        return advertizer;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<BannerAd> getBanners() {
        return banners;
    }

    public List<InterstitialAd2> getInterstitials() {
        return interstitials;
    }

    public List<StartupAd> getStartups() {
        return startups;
    }
}
