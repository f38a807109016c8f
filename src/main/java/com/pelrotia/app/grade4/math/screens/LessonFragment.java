/*
 * Shows a lesson as a local HTML file in a WebView whose text scale is stored in preferences.
 * After each page finishes loading, the stored value is pushed into the page through a javascript:
 * URL. The zoom buttons change it in steps of one, kept within 5 to 25. As listener of the left
 * drawer, it broadcasts while the drawer opens, reports analytics when it is fully open and turns
 * off touch on the right drawer until it closes again.
 */
package com.pelrotia.app.grade4.math.screens;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelrotia.app.blackboard.util.DelayedTouchListener;
import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.StorageConstants;
import com.pelrotia.app.grade4.math.dao.ContentItemDao;
import com.pelrotia.app.grade4.math.dao.DownloadDao;
import com.pelrotia.app.grade4.math.dao.QuizDao;
import com.pelrotia.app.grade4.math.model.Group;
import com.pelrotia.app.grade4.math.model.Lesson;
import com.pelrotia.app.grade4.math.util.AnalyticsHelper;
import com.pelrotia.app.grade4.math.util.BroadcastHelper;
import com.pelrotia.app.grade4.math.util.Preferences;
import com.pelrotia.app.grade4.math.widget.BaseFragment;

import net.simonvt.menudrawer.MenuDrawer;

public class LessonFragment extends BaseFragment implements MenuDrawer.OnDrawerStateChangeListener {

    private WebView webView;
    private Group chapter;
    private Preferences settings;
    private View zoomOutButton;
    private View zoomInButton;
    /**
     * Created with the fragment and registered in onCreate for the lesson-asked event.
     */
    private final BroadcastReceiver lessonReceiver=new DrawerToggleReceiver(this);

    /**
     * Divides the stored integer by ten and calls the page's v function with it; for example, a
     * stored 12 sends v(1.2). This only works after a page has loaded, which is why
     * LessonWebViewClient calls it from onPageFinished.
     */
    final void applyZoom() {
        int thumbSize = this.settings.getInt("TEcmIgjJWE$l7CqL", StorageConstants.THUMB_SIZE);
        String function = "function vv() { v(" + Float.valueOf(thumbSize / 10.0F).toString() + ") } vv()";
        webView.loadUrl("javascript:" + function);
    }

    private void bindZoomButtons(View view) {
        this.zoomInButton = view.findViewById(R.id.zoomInButton);
        // DelayedTouchListener wraps the click listener; its two numbers are passed through
        // unchanged.
        this.zoomInButton.setOnTouchListener(new DelayedTouchListener(500, 100, new ZoomInListener(this)));
		this.zoomOutButton = view.findViewById(R.id.zoomOutButton);
        this.zoomOutButton.setOnTouchListener(new DelayedTouchListener(500, 100, new ZoomOutListener(this)));
    }

    /**
     * Lowers the stored value by one but not below 5. At 5 nothing is written and no script runs,
     * since v equals value.
     */
    final void zoomOut() {
        int value = this.settings.getInt("TEcmIgjJWE$l7CqL", StorageConstants.THUMB_SIZE);
        int v = Math.max(5, value - 1);

        if (v != value) {
            this.settings.putInt("TEcmIgjJWE$l7CqL", v);
            this.applyZoom();
        }
    }

    /**
     * Raises the stored value by one but not above 25; for example, 24 becomes 25, and a further
     * press at 25 writes nothing and reloads no zoom.
     */
    final void zoomIn() {
        int value = this.settings.getInt("TEcmIgjJWE$l7CqL", StorageConstants.THUMB_SIZE);
        int v = Math.min(25, value + 1);

        if (v != value) {
            settings.putInt("TEcmIgjJWE$l7CqL", v);
            this.applyZoom();
        }
    }

    public void loadLesson(Group course) {
        String base = "file://" + Preferences.getInstance(this.getActivity()).getBaseUrl() + "html/";
        webView.loadUrl(base + course.getTitle());
    }

    /**
     * Must be called before onViewCreated for the lesson to load, because loading happens only
     * there. The drawer-open analytics also read this chapter.
     */
    public void setChapter(Group chapter) {
        this.chapter = chapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.settings = Preferences.getInstance(this.getActivity().getApplicationContext());
        BroadcastHelper.register(this.getActivity(), BroadcastHelper.AppEvent.LESSON_ASKED, this.lessonReceiver);

        // The left drawer may be absent, and both the attach here and the detach in onDestroy
        // check for that.
        if (this.getNavigationActivity().getLeftDrawer() != null) {
            this.getNavigationActivity().getLeftDrawer().setOnDrawerStateChangeListener(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lesson, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BroadcastHelper.unregister(this.getActivity(), this.lessonReceiver);

        // Detaching keeps the drawer from calling back into a destroyed fragment.
        if (this.getNavigationActivity().getLeftDrawer() != null) {
            this.getNavigationActivity().getLeftDrawer().setOnDrawerStateChangeListener(null);
        }
    }

    @Override
    public void onDrawerSlide(float openRatio, int offsetPixels) {
    }

    @Override
    public void onDrawerStateChange(int oldState, int newState) {
        switch (newState) {
            default:
                break;

            case MenuDrawer.STATE_CLOSED: {
                // Touch on the right drawer comes back in bezel mode only when no tutorial is
                // showing and the activity allows drawers.
                if (!TutorialFragment.isShowing && this.getNavigationActivity().isDrawerEnabled()) {
                    this.getNavigationActivity().getRightDrawer().setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);
                }

                break;
            }

            case MenuDrawer.STATE_DRAGGING:
            case MenuDrawer.STATE_OPENING: {
                BroadcastHelper.sendEvent(this.getActivity(), BroadcastHelper.AppEvent.DRAWER_OPENING);
                break;
            }

            case MenuDrawer.STATE_OPEN: {
                if (!TutorialFragment.isShowing) {
                    AnalyticsHelper.sendScreenView(this.getActivity(), "Course");

                    ContentItemDao contentItemDao = new ContentItemDao(this.getActivity());
                    QuizDao quizDao = new QuizDao(this.getActivity());

                    // A locked chapter is reported as a campaign event using the quiz found
                    // through the content item. Otherwise the currently selected download is
                    // reported as a course event.
                    if (contentItemDao.isLockedById(this.chapter.getKey())) {
                        Lesson quiz = contentItemDao.findByUniqueId(this.chapter.getKey());
                        AnalyticsHelper.sendCampaignEvent(this.getActivity(), quizDao.getByQuizId(quiz.getImageUrl()), "Course " + this.chapter.getName());
                    } else {
                        AnalyticsHelper.sendCourseEvent(this.getActivity(), new DownloadDao(this.getActivity()).findSelected(), "Course");
                    }

                    // Turns off right-drawer touch while the left drawer is open; the closed state
                    // above turns it back on.
                    this.getNavigationActivity().getRightDrawer().setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
                }

                break;
            }
        }
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.webView = (WebView) view.findViewById(R.id.webViewExercice);
        final WebSettings settings = this.webView.getSettings();
        webView.setBackgroundColor(Color.TRANSPARENT);
        settings.setBuiltInZoomControls(true);
        // JavaScript must be on for applyZoom's javascript: URL to run in the page.
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setSaveFormData(false);
        settings.setAppCacheEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        webView.setWebViewClient(new LessonWebViewClient(this));

        if (chapter != null) {
            this.loadLesson(chapter);
        }

        // Hides the on-screen zoom controls while leaving the built-in pinch zoom enabled above;
        // the app's own buttons handle stepped zoom.
        webView.getSettings().setDisplayZoomControls(false);
        this.bindZoomButtons(view);
    }
}
