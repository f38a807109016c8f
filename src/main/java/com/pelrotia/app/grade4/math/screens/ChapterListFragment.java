/*
 * Lists the chapters of one course, each either clickable or locked depending on whether the
 * campaign source reports it as available. On phones the chapters go into a single table with one
 * unlock row. On tablets they are split into side-by-side tables of four, with separate unlock
 * views. A course must be given through newInstance: view binding, broadcast registration and
 * population all do nothing when it is null. The list is rebuilt on every resume, and the banner
 * ad space is shown or removed as ads are allowed.
 */
package com.pelrotia.app.grade4.math.screens;

import android.content.BroadcastReceiver;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.StoreActivity;
import com.pelrotia.app.grade4.math.data.CampaignSource;
import com.pelrotia.app.grade4.math.data.ContentHelper;
import com.pelrotia.app.grade4.math.model.Group;
import com.pelrotia.app.grade4.math.model.Lesson;
import com.pelrotia.app.grade4.math.util.billing.AccessChecker;
import com.pelrotia.app.grade4.math.util.BroadcastHelper;
import com.pelrotia.app.grade4.math.util.FeatureFlags;
import com.pelrotia.app.grade4.math.util.NetworkUtils;
import com.pelrotia.app.grade4.math.util.Preferences;
import com.pelrotia.app.grade4.math.util.SoundPlayer;
import com.pelrotia.app.grade4.math.util.ads.BannerAds;
import com.pelrotia.app.grade4.math.util.display.DialogHelper;
import com.pelrotia.app.grade4.math.util.display.DisplayUtils;
import com.pelrotia.app.grade4.math.util.display.FontUtils;
import com.pelrotia.app.grade4.math.widget.BaseFragment;
import com.pelrotia.app.grade4.math.widget.BannerAdHelper;
import com.pelrotia.app.grade4.math.widget.ChapterRow;
import com.pelrotia.app.grade4.math.widget.ExpandableBannerLinearLayout;
import com.pelrotia.app.grade4.math.widget.ImageViewColorFilter;
import com.pelrotia.app.grade4.math.widget.ItoochImageView;

import java.util.List;

public class ChapterListFragment extends BaseFragment implements View.OnClickListener {

    protected ExpandableBannerLinearLayout adsLayout;
    protected ImageViewColorFilter backButton;
    protected TableLayout chapterTable;
    protected BannerAdHelper bannerController;
    protected LinearLayout tableLayout;
    protected Lesson course;
    protected TextView summary;
    protected View scrollView;
    /**
     * Number of chapters per table in the tablet grid before a new table is started.
     */
    protected final int columnCount = 4;
	protected ImageViewColorFilter unlockAllImage;
	protected TextView unlockAllText;
	
    private final BroadcastReceiver purchaseReceiver=new ConnectivityReceiver(this);

    public ChapterListFragment() {
        super();
    }

    /**
     * Builds the fragment through createFragment and stores the course on it; the cast assumes the
     * created object is a ChapterListFragment.
     */
    public static BaseFragment newInstance(Lesson course) {
        ChapterListFragment fragment = (ChapterListFragment) createFragment();
        fragment.course = course;
        return fragment;
    }

    private static BaseFragment createFragment() {
        BaseFragment fragment;

        if (FeatureFlags.needsObbCheck()) {
			fragment=new ObbCheckFragment();
		} else {
			fragment=new ChapterListFragment();
		}

        return fragment;
    }

    /**
     * Reserves the banner's height at the bottom of the scroll view while ads are allowed. Once
     * ads are no longer allowed, it pauses and destroys the banner and nulls the controller, so
     * later calls skip this block and leave the margin unchanged. Setting the params back is what
     * applies the changed margin.
     */
    final void updateBannerLayout() {
        RelativeLayout.LayoutParams bannerParams = (RelativeLayout.LayoutParams) this.scrollView.getLayoutParams();

        if (bannerController != null) {
            if (!BannerAds.shouldShowAds(getActivity())) {
                bannerController.pause();
                bannerController.destroy();
                bannerController = null;
                this.adsLayout.setVisibility(View.GONE);
                bannerParams.bottomMargin = 0;
            } else {
                this.adsLayout.setVisibility(View.VISIBLE);
                bannerParams.bottomMargin = this.getResources().getDimensionPixelSize(R.dimen.bannerChapterFullHeight);
            }
        }

        this.scrollView.setLayoutParams(bannerParams);
    }

    @Override
    protected ItoochImageView.Mode getImageMode() {
        return ItoochImageView.Mode.ONLY_WAIT;
    }

    @Override
    public void onViewClicked(View view) {
        super.onViewClicked(view);
        
        // The back button goes home; any other view registered with this listener (unlock row,
        // unlock image or text) is treated as an unlock request.
        if (this.backButton == view) {
            this.onUpdate();
        } else {
            this.onUnlockClicked();
        }
    }

    /**
     * Inflates the unlock row and makes both the row and its image open the unlock flow via this
     * fragment's click handler. Its text reads get-full-version in the lite build and
     * unlock-all-chapters otherwise.
     */
    protected void addUnlockRow(TableLayout table) {
        LayoutInflater inflater = LayoutInflater.from(getActivity().getBaseContext());
        TableRow row = (TableRow) inflater.inflate(R.layout.unlock_chapters, null);
        TextView text = (TextView) row.findViewById(R.id.chapterTitle);
        ImageViewColorFilter unlockImage = (ImageViewColorFilter) row.findViewById(R.id.imageViewUnlock);
        text.setTypeface(FontUtils.getDefaultTypeface());
        text.setText(FeatureFlags.isLiteVersion() ? R.string.get_full_version : R.string.unlock_all_chapters);
        row.setOnClickListener(this);
        unlockImage.setOnClickListener(this);

        Point size = DisplayUtils.getDisplaySize(getActivity());

        // Shrink the row on narrow screens
        if (size.x <= 480) {
            row.setScaleX(0.9F);
            row.setScaleY(0.9F);
        }

        table.addView(row, new TableLayout.LayoutParams(
                TableLayout.LayoutParams.WRAP_CONTENT,
                TableLayout.LayoutParams.WRAP_CONTENT));		
	}

    @Override
    public boolean handleTouch(MotionEvent event) {
        super.handleTouch(event);
        // Touches pass through with true unless an ads banner exists and is expanded.
        boolean result = true;

        // While the banner is expanded, a touch outside it collapses it
        if (bannerController != null && this.adsLayout.isExpanded()) {
            int x = Math.round(event.getX());
            int y = Math.round(event.getY());

            // The bounds test is strict, so a touch exactly on an edge counts as outside and
            // toggles the banner. A touch inside on a child view returns true; a touch inside but
            // not on a child falls through and returns false.
            if (x > this.adsLayout.getLeft() && x < this.adsLayout.getRight()
                    && y > this.adsLayout.getTop() && y < this.adsLayout.getBottom()) {
                if (this.adsLayout.isTouchOnChild(event)) {
                    return true;
                }
            } else {
                this.adsLayout.toggle();
            }

            result = false;
        }

        return result;
    }

    /**
     * Tablets get the multi-column grid and phones the single table; the two paths use different
     * views bound in onViewCreated.
     */
    public void populateChapters() {
        if (DisplayUtils.isTablet()) {
            this.populateGrid();
        } else {
            this.populateTable();
        }
    }

    protected void populateTable() {
        // Acts as a once-only flag: the unlock row is added only if a purchase is possible, and it
        // is cleared after the first insert so the row appears at most once.
        boolean unlocked = AccessChecker.canPurchase(this.getActivity());
        List<Group> chapters = ContentHelper.getItemsForContent(this.getActivity(), this.course.getVideoUrl());
        this.chapterTable.removeAllViews();
        CampaignSource campaignSource = CampaignSource.create(getActivity());

        for (Group chapter : chapters) {
            boolean toClick = campaignSource.isAvailable(chapter);

            // The unlock row goes before the first locked chapter
            if (unlocked && !toClick && chapter.getLevel() != 1) {
                this.addUnlockRow(this.chapterTable);
                unlocked = false;
            }

            ChapterRow row = ChapterRow.create(this.getActivity(), chapter, toClick);
            this.chapterTable.addView(row, new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
        }

    }

    /**
     * Fills tableLayout with vertical tables holding four chapters each. For example, nine
     * chapters give tables of 4, 4 and 1. With exactly eight, a third, empty table is still
     * appended after the loop's last reset. The unlock views used at the end are only bound on
     * tablets, which is the only path that calls this method.
     */
    protected void populateGrid() {
        List<Group> chapters = ContentHelper.getItemsForContent(this.getActivity(), this.course.getVideoUrl());

        if (tableLayout.getChildCount() != 0) {
            this.tableLayout.removeAllViews();
        }

        TableLayout table = new TableLayout(this.getActivity());
        table.setLayoutParams(new ViewGroup.LayoutParams(
                TableLayout.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        this.tableLayout.addView(table);
        int count = 0;
        CampaignSource campaignSource = CampaignSource.create(getActivity());
		boolean isAllUnlocked=true;

		for (Group he : chapters) {
            	boolean locked = !campaignSource.isAvailable(he);
            	if(locked) isAllUnlocked=false;
				table.addView(ChapterRow.create(this.getActivity(), he, !locked),new TableLayout.LayoutParams(
						TableLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
				count++;

				if (count == this.columnCount) {
                    table = new TableLayout(this.getActivity());
                    table.setLayoutParams(new ViewGroup.LayoutParams(
                            TableLayout.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    this.tableLayout.addView(table);
                    count = 0;
                }        	
        }	
        
        // The tablet unlock image and text are hidden once every chapter is available; they are
        // not shown again here if that changes.
        if(isAllUnlocked)
        {
        	this.unlockAllImage.setVisibility(View.GONE);
        	this.unlockAllText.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when no purchase is possible. Otherwise it shows the no-network dialog while
     * offline and opens the store only when online.
     */
    public void onUnlockClicked() {
        boolean unlocked = AccessChecker.canPurchase(this.getActivity());

		if (unlocked) {
            boolean connection = NetworkUtils.isOnline(this.getActivity());

			if (!connection) {
                DialogHelper.showNoNetworkDialog(this.getActivity(), null);
            } else {
                StoreActivity.openStore(getActivity());
            }
        }
    }

    @Override
    public void onUpdate() {
        this.getNavigationActivity().showHome();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a course nothing is registered, and the remaining lifecycle methods also skip
        // their course-dependent work.
        if (course != null) {
            Preferences.getInstance(getActivity()).setSelectedUid(course.getImageUrl());
            this.setHelpTopic(this.getString(R.string.chapter_list_activity));
            // The same receiver is registered for four app events, so a data reset, a notation
            // change, a restored purchase or a deleted campaign all reach it.
            BroadcastHelper.register(getActivity(), BroadcastHelper.AppEvent.DATA_RESETTED, this.purchaseReceiver);
            BroadcastHelper.register(getActivity(), BroadcastHelper.AppEvent.NOTATION_CHANGED, this.purchaseReceiver);
            BroadcastHelper.register(getActivity(), BroadcastHelper.AppEvent.PURCHASED_ITEM_RESTORED, this.purchaseReceiver);
            BroadcastHelper.register(getActivity(), BroadcastHelper.AppEvent.ON_GOING_CAMPAIGN_DELETED, this.purchaseReceiver);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceContainer) {
        return inflater.inflate(R.layout.activity_chapter_list, parent, false);
    }

    @Override
    public void onDestroy() {
        if (bannerController != null) {
            this.bannerController.destroy();
        }

        // Unregisters even when onCreate skipped registration because the course was null.
        if(this.purchaseReceiver!=null) BroadcastHelper.unregister(getActivity(), this.purchaseReceiver);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (bannerController != null) {
            this.bannerController.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The sound plays on every resume, before the null-course check.
        SoundPlayer.playSound(this.getActivity(), R.raw.tableaufast);
        if (course == null) {
            return;
        }
        this.summary.setTypeface(FontUtils.getDefaultTypeface());
        // Rebuilding the chapters on each resume picks up availability changes made while the
        // fragment was paused, such as a purchase in the store.
        this.populateChapters();
        // Runs after population so the banner is removed if ads stopped being allowed while away.
        this.updateBannerLayout();
        if (unlockAllText != null)
        	this.unlockAllText.setTypeface(FontUtils.getDefaultTypeface());
        if (bannerController != null) {
            this.bannerController.resume();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (course != null) {
            this.chapterTable = (TableLayout) this.getView().findViewById(R.id.chapterTable);
            this.scrollView = this.getView().findViewById(R.id.scrollView);
            this.tableLayout = (LinearLayout) this.getView().findViewById(R.id.tableLayout);
            this.summary = (TextView) this.getView().findViewById(R.id.summary);
            this.backButton = (ImageViewColorFilter) this.getView().findViewById(R.id.imageButtonBack);
            this.backButton.setOnClickListener(this);
            this.summary.setText(this.course.getTitle());
            
            // The unlock-all image and text are bound only on tablets and stay null on phones;
            // populateGrid and onResume rely on that split.
            if(DisplayUtils.isTablet())
            {
            	unlockAllImage = (ImageViewColorFilter) this.getView().findViewById(R.id.imageViewUnlockAllChapters);
            	unlockAllText = (TextView) this.getView().findViewById(R.id.textViewUnlockAllChapters);
            	
            	if(AccessChecker.canPurchase(getActivity()) == false)
            	{
            		unlockAllImage.setVisibility(View.GONE);
            		unlockAllText.setVisibility(View.GONE);
            	}
            	else 
            	{
            		unlockAllImage.setOnClickListener(this);
            		unlockAllText.setOnClickListener(this);
            		unlockAllText.setText(FeatureFlags.isLiteVersion() ? R.string.get_full_version : R.string.unlock_all_chapters);
            	}
            }
            this.adsLayout = (ExpandableBannerLinearLayout) this.getView().findViewById(R.id.adsLayout);
            // The banner is created before updateBannerLayout so the first layout pass sees the
            // controller and sets the bottom margin.
            this.bannerController = BannerAds.createBanner(getActivity(), this.adsLayout);
            this.updateBannerLayout();
        }
    }
}
