/*
 * Base for deciding which groups of the selected content may be opened and which group follows
 * another. The constructor loads the selected Content into campaign before subclass constructors
 * run, so they can use it. create returns the Amazon variant when AMAZON_MODE is on, otherwise the
 * default one.
 */
package com.pelrotia.app.grade4.math.data;

import android.content.Context;

import com.pelrotia.app.grade4.math.dao.DownloadDao;
import com.pelrotia.app.grade4.math.model.Content;
import com.pelrotia.app.grade4.math.model.Group;
import com.pelrotia.app.grade4.math.util.FeatureFlags;

public abstract class CampaignSource {

    protected Context context;
    protected Content campaign;

    CampaignSource(Context context) {
        this.context = context;
        campaign = new DownloadDao(context).findSelected();
    }

    public static CampaignSource create(Context context) {
        final boolean amazonMode = FeatureFlags.isEnabled(context, FeatureFlags.FeatureFlag.AMAZON_MODE);
        return amazonMode ? new AmazonCampaignSource(context) : new DefaultCampaignSource(context);
    }

    public abstract boolean isAvailable(Group group);

    public abstract Group findNext(Group group);
}
