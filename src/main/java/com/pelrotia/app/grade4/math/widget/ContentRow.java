/*
 * Shows one downloadable content item as a list row whose integer state chooses the action button,
 * the progress wheel and the text colour. State arrives through setState from three places:
 * bindViews when the row is built, UiHandler messages posted by the download manager or update
 * checker, and RefreshRunnable after a delete. Taps go to onActionClick, which, depending on the
 * state, opens the content, starts an update or starts a download with this row's handler. A long
 * press leads through a confirm dialog to startDelete, which runs DeleteRunnable on a worker
 * thread and returns to the main thread through refreshState.
 */
package com.pelrotia.app.grade4.math.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelrotia.app.grade4.math.ActivateLicenseActivity;
import com.pelrotia.app.grade4.math.Application;
import com.pelrotia.app.grade4.math.NavigationActivity;
import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.dao.DownloadDao;
import com.pelrotia.app.grade4.math.model.Content;
import com.pelrotia.app.grade4.math.screens.ThemeListFragment;
import com.pelrotia.app.grade4.math.util.FeatureFlags;
import com.pelrotia.app.grade4.math.util.NetworkUtils;
import com.pelrotia.app.grade4.math.util.Preferences;
import com.pelrotia.app.grade4.math.util.SoundPlayer;
import com.pelrotia.app.grade4.math.util.display.DialogHelper;
import com.pelrotia.app.grade4.math.util.display.DisplayUtils;
import com.pelrotia.app.grade4.math.util.download.DownloadJob;
import com.pelrotia.app.grade4.math.util.download.DownloadManager2;
import com.pelrotia.app.grade4.math.util.download.DownloadQueue;
import com.pelrotia.app.grade4.math.util.download.UpdateChecker;

import java.lang.ref.WeakReference;

/**
 * Un rand din lista de content
 */
@SuppressLint("ViewConstructor")
public class ContentRow extends TableRow {
    private boolean inflated = false;
    /**
     * Recomputed on each setState. While true, taps open license activation and the row shows a
     * lock whatever its state.
     */
    private boolean schoolLocked;

    /**
     * Reloaded from DownloadDao by uid in setState and in some onActionClick branches, so it
     * reflects the latest stored record.
     */
    Content content;
    /**
     * Last state applied by setState. It starts at 0 and is read by the listeners and by
     * setAlphaButton.
     */
    int state;

    private ImageView background;
    private ProgressWheelAnimator progress;
    private TextView nameView;
    private ImageView actionButton;
    /**
     * Passed to download jobs and to the update checker so that their messages reach this row.
     */
    private final UiHandler handler = new UiHandler(this);
    /**
     * One instance serves both the action button and the row itself.
     */
    private final View.OnClickListener clickListener = new ContentClickListener(this);

    private ContentRow(Context context, Content content) {
        super(context);
        this.content = content;
    }

    public static ContentRow create(Context context, Content content) {
        ContentRow result = new ContentRow(context, content);
        result.onFinishInflate();
        return result;
    }

    /**
     * The button and the progress wheel are shown one at a time; showing the button also stops the
     * wheel's animation.
     */
    private void showButton(int resource) {
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setImageResource(resource);
        progress.setVisibility(View.GONE);
        progress.stopAnimation();
    }

    /**
     * Hides the button, shows the wheel and resets it.
     */
    private void showProgress() {
        actionButton.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        progress.reset();
    }

    private void setTextWhite() {
        nameView.setTextColor(getResources().getColor(R.color.white));
    }

    private void setTextGrey() {
        nameView.setTextColor(getResources().getColor(R.color.transparent_light_grey));
    }

    /**
     * Runs only when Application.acquireDefaultSlot returns true. It records the uid as selected
     * before checking the download manager. It opens the theme list only when no download is busy,
     * clearing the queue first.
     */
    private void openContent() {
        if (Application.acquireDefaultSlot()) {
            SoundPlayer.playSound(getContext(), R.raw.click);
            Preferences.getInstance(getContext()).setSelectedUid(content.getUid());
            DownloadManager2 downloadManager = DownloadManager2.getInstance(getContext());
            if (downloadManager.isBusy()) {
                DialogHelper.showBusyDialog(getContext());
            } else {
                downloadManager.clearQueue();
                NavigationActivity activity = ((NavigationActivity) getContext());
                activity.showFragmentAppear(ThemeListFragment.newInstance());
            }
        }
    }

    /**
     * Acts on the current state. States not listed, such as 42156 during a delete, ignore taps.
     */
    final void onActionClick() {
        if (schoolLocked) {
            getContext().startActivity(new Intent(getContext(), ActivateLicenseActivity.class));
        } else {
            UpdateChecker updateChecker = new UpdateChecker((Activity) getContext(), handler);
            switch (state) {
                case 8:
                case 16:
                case 64:
                case 234:
                case 777:
                case 475785:
                    // re-eval content
                    this.content = (new DownloadDao(getContext())).findByUniqueId(this.content.getUid());
                    // When an update is already in progress and the content has no update URL, the
                    // user is offered cancelling instead of opening.
                    if (updateChecker.isUpdating() && null == this.content.getUpdateUrl()) {
                        updateChecker.showCancelDialog();
                    } else {
                        if (updateChecker.canUpdate(this.content)) {
                            // Stops the progress wheel and drops pending messages on this row's
                            // handler before the update begins.
                            stopUpdates();
                            updateChecker.startUpdate(this.content);
                        } else {
                            openContent();
                        }
                    }
                    break;
                case 15:
                case 73:
                case 400:
                case 776:
                    // An offline download is refused unless the content is prepackaged; the break
                    // leaves the switch without touching the state.
                    if (!NetworkUtils.isOnline(getContext()) && !content.isPrepackaged(getContext())) {
                        DialogHelper.showNoNetworkDialog(getContext());
                        break;
                    }
                    // While an update runs, no new download is started; the user is offered
                    // cancelling instead.
                    if (!updateChecker.isUpdating()) {
                        stopUpdates();
                        showProgress();
                        DownloadManager2.getInstance(getContext()).download(content, handler);
                        DialogHelper.showStartedDialog(getContext());
                    } else {
                        updateChecker.showCancelDialog();
                    }
            }
        }
    }

    /**
     * Reloads the content, then applies newValue only if it differs from the current state, so
     * repeated messages with the same status do not show their dialogs again. The school lock
     * overrides everything and leaves the state unchanged.
     */
    final void setState(int newValue) {
        //re-eval content
         content = (new DownloadDao(getContext())).findByUniqueId(this.content.getUid());
        // school mode
        schoolLocked = FeatureFlags.isEnabled(getContext(), FeatureFlags.FeatureFlag.SCHOOL_MODE) &&
                !content.hasUpdate();
        if (schoolLocked) {
            setTextGrey();
            showButton(R.drawable.button_lock_locked);
        } else {
            if (state != newValue) {
                int oldState = state;
                state = newValue;
                switch (state) {
                    case 8:
                    case 15:
                    case 16:
                    case 234:
                    case 777:
                    case 475785:
                        // State 15 is the only one here with grey text. 475785 also shows an error
                        // dialog, and every state in this group gets the play button.
                        if (state == 15) {
                            setTextGrey();
                        } else {
                            setTextWhite();
                        }
                        if(state == 475785)
                            DialogHelper.showErrorDialog(getContext());
                        showButton(R.drawable.button_play);
                        break;
                    case 73:
                        showButton(R.drawable.button_download);
                        setTextGrey();
                        break;
                    // These states change only the text colour and leave the button and the wheel
                    // as they were.
                    case 333:
                    case 444:
                    case 555:
                    case 666:
                        setTextGrey();
                        break;
                    case 400:
                    case 776:
                        if(state == 400)
                            DialogHelper.showErrorDialog(getContext());
                        setTextGrey();
                        showButton(R.drawable.button_retry);
                        break;
                    // No action is available: the button is hidden and the text is grey.
                    case 32:
                    case 111:
                        setTextGrey();
                        actionButton.setVisibility(View.GONE);
                        break;
                    // Set by startDelete while the delete thread runs; ContentLongClickListener
                    // also checks it to block a second delete.
                    case 42156:
                        setTextGrey();
                        showProgress();
                        break;
                    case 64:
                        // 64 is never kept. The previous state is restored and onActionClick runs
                        // as if the row had been tapped in that state; for example, from 73 it
                        // starts a download when online.
                        state = oldState;
                        onActionClick();
                        break;
                }
            }
        }
    }

    /**
     * The message fills the content name into the localized template. "No" has no listener and
     * just closes the dialog, while "yes" calls startDelete through ConfirmDeleteListener.
     */
    protected void confirmDelete() {
        Resources res = getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.content_delete_title)
                .setMessage(String.format(res.getString(R.string.content_delete_message), content.getName()))
                .setPositiveButton(R.string.yes, new ConfirmDeleteListener(this))
                .setNegativeButton(R.string.no, null).show();
    }

    protected void startDelete() {
        // The state is set before the thread starts, so the row shows progress and long presses
        // are ignored while deleting.
        setState(42156);
        new Thread(new DeleteRunnable(this)).start();
    }

    /**
     * Called from the delete worker thread. setState touches views, so the refresh is posted to
     * the main looper.
     */
    protected void refreshState() {
        Handler handler = new Handler(getContext().getMainLooper());
        handler.post(new RefreshRunnable(this));
    }

    /**
     * Runs once, right after inflation. A live download job for this uid is re-pointed at this
     * row's handler and its progress is replayed; otherwise the state is derived from what is on
     * disk.
     */
    protected void bindViews() {

        background = (ImageView) findViewById(R.id.rowBackground);
        actionButton = (ImageView) findViewById(R.id.actionButton);

        progress = new ProgressWheelAnimator((ProgressWheel) findViewById(R.id.progressWheel));
        nameView = (TextView) findViewById(R.id.contentName);
        nameView.setText(content.getDisplayName());

        progress.setVisibility(View.GONE);
        actionButton.setOnClickListener(clickListener);
        this.setOnClickListener(clickListener);
        this.setOnLongClickListener(new ContentLongClickListener(this));
        if(DisplayUtils.getDisplaySize((Activity)getContext()).x <= 480) {
            ContentRow.this.setScaleX(0.9f);
            ContentRow.this.setScaleY(0.9f);
        }

        // report latest state
        DownloadJob job = DownloadManager2.getInstance(getContext()).findJob(this.content.getUid());
        if (null != job) {
            // report progress
            job.handler = handler;
            // Builds a bundle with the same keys UiHandler reads from progress messages, so the
            // wheel shows bytes done out of the total straight away.
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putInt("STATUS", job.status);
            data.putLong("SIZE_R", job.bytesDone);
            data.putLong("SIZE_T", job.totalSize);
            msg.setData(data);
            progress.update(msg);
            // set state
            setState(job.status);
        } else {
            // Installed content gives 234, a ready file or prepackaged content gives 15, and
            // anything else gives 73, which offers a download.
            int state;
            if (this.content.isInstalled()) {
                state = 234;
            } else {
                if (DownloadQueue.getInstance(getContext()).isFileReady(content) || content.isPrepackaged(getContext())) {
                    state = 15;
                } else  {
                    state = 73;
                }
            }
            setState(state);
        }
    }

    /**
     * removeCallbacksAndMessages(null) drops every pending message and runnable on this row's
     * handler.
     */
    public void stopUpdates() {
        progress.stop();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onFinishInflate() {
        //don't inflate the layout twice
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.content, this);
            bindViews();
        }
        super.onFinishInflate();
    }

    /**
     * Only the download and retry button states (73, 400, 776) take the alpha, and it is set only
     * when it changes.
     */
    public void setAlphaButton(float alpha) {
        switch(state) {
            case 73:
            case 400:
            case 776:
                if(actionButton.getAlpha() != alpha)
                    actionButton.setAlpha(alpha);
                break;
        }
    }

    /**
     * Static, with a weak reference, so queued messages do not keep a discarded row alive.
     * Messages arriving after the row is collected are dropped.
     */
    private static class UiHandler extends Handler {
        WeakReference<ContentRow> owner;

        /**
         * Built in a field initializer, so it binds to the looper of the thread that constructs
         * the row.
         */
        public UiHandler(ContentRow owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            ContentRow row = owner.get();
            if (row != null) {
                // 9876 carries progress data and the status in its bundle
                if (msg.what != 9876) {
                    // Any other what value is itself the status and is passed to the wheel and to
                    // setState.
                    row.progress.handleStatus(msg.what);
                    row.setState(msg.what);
                } else {
                    row.progress.update(msg);
                    Bundle data = msg.getData();
                    row.setState(data.getInt("STATUS"));
                }
            }
        }
    }



}
