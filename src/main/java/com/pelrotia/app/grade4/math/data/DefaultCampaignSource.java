/*
 * Gives the selected content a per-level allowance and answers availability and next-group queries
 * from it. The allowance is the content's capping divided by the number of entries ContentItemDao
 * finds for it. One is added when the content uid equals the stored CONTENT_RACOLED preference.
 * For example, capping 10 over 4 entries gives 2, or 3 with that match.
 */
package com.pelrotia.app.grade4.math.data;

import android.content.Context;

import com.pelrotia.app.grade4.math.dao.ContentItemDao;
import com.pelrotia.app.grade4.math.model.Group;
import com.pelrotia.app.grade4.math.util.Preferences;

import java.util.List;

class DefaultCampaignSource extends CampaignSource {

    protected int allowance = 0;

    /**
     * This initializer runs after super(context) has set context, so the DAO gets the context
     * passed to the constructor.
     */
    private final ContentItemDao lockChecker = new ContentItemDao(context);

    public DefaultCampaignSource(Context context) {
        super(context);
        int total = lockChecker.findByContent(campaign).size();
        int perLevel = Math.max(campaign.getCapping() / total, 0);
        allowance = perLevel;
        String campaignId = Preferences.getInstance(context).getString(Preferences.GcmKey.CONTENT_RACOLED, "");
        if (campaign.getUid().equals(campaignId))
            allowance++;
    }

    /**
     * Gives how many leading groups findNextAfter may scan; the default scans all.
     */
    protected int countAvailable(List<Group> groups) {
        return groups.size();
    }

    /**
     * Returns the group after the first scanned one with categoryKey, or null if that key is
     * absent or last in range. For example, with 3 groups and the match at index 2, the result is
     * null.
     */
    public Group findNextAfter(String categoryKey, String contentUniqueId) {
        List<Group> groups = ContentHelper.getItemsForContent(context, contentUniqueId);
        int len = countAvailable(groups);
        for (int i = 0; i < len; i++) {
            if (!groups.get(i).getCategoryKey().equals(categoryKey))
                continue;
            if (i + 1 < len)
                return groups.get(i + 1);
            break;
        }
        return null;
    }

    @Override
    public boolean isAvailable(Group group) {
        // A group is available when its level is within the allowance, the content is accessible,
        // or the group reports isLocked. Otherwise lockChecker decides by the group's key.
        boolean result = (group.getLevel() <= allowance) || campaign.isAccessible() || group.isLocked();
        return !result ? lockChecker.isLockedById(group.getKey()) : result;
    }

    @Override
    public Group findNext(Group group) {
        return findNextAfter(group.getCategoryKey(), group.getKey());
    }
}
