/*
 * Writes and deletes the rows and files of a content package across five DAOs, keyed by the
 * content uid. Saving an XmlEntry first wipes the package's existing rows, then inserts its
 * lessons, groups, resources and rules. saveEntry also updates the DownloadDao record and carries
 * lesson sort keys over. saveEntryWithStats additionally carries over the free and premium flags
 * of groups. Deleting a package removes its rows by uid prefix and, in removeById, its book
 * folder.
 */
package com.pelrotia.app.grade4.math.data;

import android.app.Activity;
import android.content.Context;

import com.pelrotia.app.grade4.math.dao.ContentItemDao;
import com.pelrotia.app.grade4.math.dao.DownloadDao;
import com.pelrotia.app.grade4.math.dao.LessonDao;
import com.pelrotia.app.grade4.math.dao.QuizDao;
import com.pelrotia.app.grade4.math.dao.ResourceDao;
import com.pelrotia.app.grade4.math.dao.UniqueItemDao;
import com.pelrotia.app.grade4.math.model.Content;
import com.pelrotia.app.grade4.math.model.Group;
import com.pelrotia.app.grade4.math.model.Lesson;
import com.pelrotia.app.grade4.math.util.ContextPaths;
import com.pelrotia.app.grade4.math.util.xml.XmlEntry;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class CampaignStore {

    private static final String TAG = CampaignStore.class.getName();

    private final DownloadDao campaignDao;
    private final ContentItemDao settingsDao;
    private final LessonDao itemDao;
    private final ResourceDao stepDao;
    private final UniqueItemDao ruleDao;
    private final Context context;

    public CampaignStore(Context context) {
        this.campaignDao = new DownloadDao(context);
        this.settingsDao = new ContentItemDao(context);
        this.itemDao = new LessonDao(context);
        this.stepDao = new ResourceDao(context);
        this.ruleDao = new UniqueItemDao(context);
        this.context = context;
    }

    /**
     * Takes a snapshot of the free and premium flags of the groups listed for the given lessons,
     * keyed by category key. Groups with neither flag are left out, so they keep whatever values
     * the reload gives them.
     */
    private HashMap<String, Group> mapByKey(Collection<Lesson> lessons) {
        HashMap<String, Group> result = new HashMap<String, Group>();
        for (Group category : itemDao.listForUnits(lessons)) {
            if (category.isFree() || category.isPremium()) {
                Group persistable = new Group();
                persistable.setCategoryKey(category.getCategoryKey());
                persistable.setFree(category.isFree());
                persistable.setPremium(category.isPremium());
                result.put(category.getCategoryKey(), persistable);
            }
        }
        return result;
    }

    /**
     * Starts a RestorePurchasesTask for the given product ids; keepOnError is passed through
     * unchanged.
     */
    public static void runFetch(Activity activity, Set<String> inAppProductIds, boolean keepOnError) {
        new RestorePurchasesTask(inAppProductIds, activity, keepOnError).execute();
    }

    /**
     * Lessons are deleted only when deleteSettings is set. Groups, resources and rules are always
     * deleted, each by uid prefix.
     */
    private void removeCampaign(String uniqueId, boolean deleteSettings) {
        if (deleteSettings) {
            settingsDao.deleteByContentId(uniqueId);
        }
        itemDao.deleteByPrefix(uniqueId);
        stepDao.deleteByPrefix(uniqueId);
        ruleDao.deleteByUniqueIdPrefix(uniqueId);
    }

    private void deleteFiles(String uniqueId) {
        ContextPaths.deletePath(ContextPaths.getBookPath(context, uniqueId));
    }

    /**
     * Deletes each locked lesson entry whose getImageUrl names no quiz in QuizDao. getImageUrl is
     * used as the content id for removeById, which also deletes the rows and book files.
     */
    public void removeOrphans() {
        QuizDao quizDao = new QuizDao(context);
        for (Lesson setting : settingsDao.listAll()) {
            if (settingsDao.isLocked(setting)
                    && !quizDao.hasQuiz(setting.getImageUrl())) {
                removeById(setting.getImageUrl());
            }
        }
    }

    public void deleteCampaignFiles(Content content) {
        deleteFiles(content.getUid());
    }

    public void removeCampaignEntry(Content content, boolean deleteSettings) {
        removeCampaign(content.getUid(), deleteSettings);
    }

    /**
     * Unlike saveEntry, this leaves the DownloadDao record and old lesson sort keys untouched, and
     * adds lessons with insertMany.
     */
    public void replaceCampaign(XmlEntry xmlEntry) {
        removeCampaignEntry(xmlEntry.getContent(), true);
        settingsDao.insertMany(xmlEntry.getLessons());
        itemDao.insertMany(xmlEntry.getGroups());
        stepDao.insertMany(xmlEntry.getResources());
        ruleDao.insertMany(xmlEntry.getRules());
    }

    public void removeById(String campaignId) {
        removeCampaign(campaignId, true);
        deleteFiles(campaignId);
    }

    /**
     * Keeps the lesson rows but removes the other rows and the book files, then marks the content
     * as not installed and saves it.
     */
    public void updateCampaign(Content content) {
        removeCampaignEntry(content, false);
        deleteCampaignFiles(content);
        content.setInstalled(false);
        campaignDao.update(content);
    }

    public void saveEntry(XmlEntry xmlEntry) {
        if (xmlEntry == null) {
            throw new IllegalArgumentException("pXmlEntry can't be null");
        }
        // Read before removeCampaignEntry deletes these lessons, so their sort keys can be
        // restored after the reload.
        List<Lesson> freeSettings = settingsDao.findByContentFiltered(xmlEntry.getContent(), true);
        removeCampaignEntry(xmlEntry.getContent(), true);
        Content campaign = campaignDao.findByUniqueId(xmlEntry.getContent().getUid());
        // A new content record is inserted as parsed. An existing one is marked installed, its
        // fileSize reset to 0 and its version taken from the entry.
        if (campaign == null) {
            campaignDao.insert(xmlEntry.getContent());
            xmlEntry.getContent();
        } else {
            campaign.setInstalled(true);
            campaign.setFileSize(0L);
            campaign.setVersion(xmlEntry.getContent().getVersion());
            campaignDao.update(campaign);
        }
        settingsDao.saveAll(xmlEntry.getLessons());
        itemDao.insertMany(xmlEntry.getGroups());
        stepDao.insertMany(xmlEntry.getResources());
        ruleDao.insertMany(xmlEntry.getRules());
        // Each saved lesson's sort key is copied onto the reloaded lesson whose unique id equals
        // its getVideoUrl; lessons missing from the new entry are skipped.
        for (Lesson persistedSetting : freeSettings) {
            Lesson setting = settingsDao.findByUniqueId(persistedSetting.getVideoUrl());
            if (setting != null) {
                setting.setSortKey(persistedSetting.getSortKey());
                settingsDao.update(setting);
            }
        }
    }

    /**
     * The flags are read before saveEntry replaces the rows, then written back onto each stored
     * group with the same category key. If the snapshot holds no free or premium group, no group
     * is updated.
     */
    public void saveEntryWithStats(XmlEntry xmlEntry) {
        if (xmlEntry == null) {
            throw new IllegalArgumentException("pXmlEntry can't be null");
        }
        HashMap<String, Group> stats = mapByKey(xmlEntry.getLessons());
        saveEntry(xmlEntry);
        if (stats.size() > 0) {
            for (Group category : itemDao.listAll()) {
                if (stats.containsKey(category.getCategoryKey())) {
                    Group dest = stats.get(category.getCategoryKey());
                    category.setFree(dest.isFree());
                    category.setPremium(dest.isPremium());
                    itemDao.update(category);
                }
            }
        }
    }
}
