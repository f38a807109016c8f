/*
 * Narrows the default source for the Amazon flag. Unless the selected content is accessible,
 * findNextAfter scans only the first allowance groups; for example, allowance 2 of 5 groups limits
 * the scan to 2.
 */
package com.pelrotia.app.grade4.math.data;

import android.content.Context;

import com.pelrotia.app.grade4.math.model.Group;

import java.util.List;

class AmazonCampaignSource extends DefaultCampaignSource {

    AmazonCampaignSource(Context context) {
        super(context);
    }

    @Override
    protected int countAvailable(List<Group> groups) {
        return campaign.isAccessible() ? groups.size() : Math.min(allowance, groups.size());
    }

}
