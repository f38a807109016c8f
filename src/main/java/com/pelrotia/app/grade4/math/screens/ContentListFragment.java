/*
 * Shows the downloadable content as tiles and keeps them in step with network state, licensing and
 * data refreshes. On resume it resets the download manager, rebuilds the tiles from DownloadDao,
 * dims them when offline, registers a connectivity receiver and may prompt once for school mode.
 * On pause it unregisters that receiver, clears the download queue and stops tile updates. Tablets
 * spread the tiles over several TableLayouts of four inside tableContainer, while other devices
 * use the single contentTable, so every walk over the tiles branches on DisplayUtils.isTablet(). A
 * JSON_PARSED broadcast, registered in onCreate and removed in onDestroy, rebuilds the grid
 * through ContentRefreshReceiver.
 */
package com.pelrotia.app.grade4.math.screens;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.pelrotia.app.grade4.math.PlayerListActivity;
import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.dao.DownloadDao;
import com.pelrotia.app.grade4.math.model.Content;
import com.pelrotia.app.grade4.math.util.BroadcastHelper;
import com.pelrotia.app.grade4.math.util.FeatureFlags;
import com.pelrotia.app.grade4.math.util.NetworkUtils;
import com.pelrotia.app.grade4.math.util.Preferences;
import com.pelrotia.app.grade4.math.util.SoundPlayer;
import com.pelrotia.app.grade4.math.util.api.LoginManager;
import com.pelrotia.app.grade4.math.util.display.DialogHelper;
import com.pelrotia.app.grade4.math.util.display.DisplayUtils;
import com.pelrotia.app.grade4.math.util.display.FontUtils;
import com.pelrotia.app.grade4.math.util.download.DownloadManager2;
import com.pelrotia.app.grade4.math.util.download.DownloadQueue;
import com.pelrotia.app.grade4.math.widget.BaseFragment;
import com.pelrotia.app.grade4.math.widget.ContentRow;
import com.pelrotia.app.grade4.math.widget.ItoochImageView;

import java.util.List;

public class ContentListFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Static, so the school-mode prompt appears at most once across all instances while the class
     * stays loaded; showSchoolModeDialog clears it before showing.
     */
    private static boolean canPromptSchoolMode = true;
    /**
     * Tiles per TableLayout on tablets; populateGrid starts a new table after this many.
     */
    private final int columnsPerRow = 4;
    /**
     * Registered in onResume and unregistered in onPause, so it reacts to connectivity changes
     * only while the fragment is resumed.
     */
    private final ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
    /**
     * Registered in onCreate and unregistered in onDestroy, so grid refreshes still arrive while
     * the fragment is paused.
     */
    private final BroadcastReceiver refreshReceiver = new ContentRefreshReceiver(this);
    // UI references.
    private TableLayout contentTable;
    private TextView summaryView;
    private TextView playerNameView;
    private LinearLayout tableContainer;
    /**
     * Set only when a login is configured; when it is null, player-name clicks open the player
     * list instead of asking to log out.
     */
    private LoginManager trialManager;

    /**
     * Stops updates on each ContentRow child of the given table and skips other child types;
     * clearAllTiles calls it for every table on pause.
     */
    private void clearTiles(final TableLayout tableLayout) {
        for (int i = 0; i < tableLayout.getChildCount(); i++) {
            View tableRow = tableLayout.getChildAt(i);
            if (tableRow instanceof ContentRow) {
                ((ContentRow) tableRow).stopUpdates();
            }
        }
    }

    /**
     * Applies the alpha to each ContentRow's button; refreshAlpha passes 1.0 when online and 0.5
     * when offline.
     */
    private void setTilesAlpha(final TableLayout tableLayout, final float alpha) {
        for (int i = 0; i < tableLayout.getChildCount(); i++) {
            View tableRow = tableLayout.getChildAt(i);
            if (tableRow instanceof ContentRow) {
                ((ContentRow) tableRow).setAlphaButton(alpha);
            }
        }
    }

    /**
     * Each Content becomes one ContentRow appended to the given table.
     */
    private void addTile(final TableLayout tableLayout, final Content game) {
        Context context = getActivity();
        ContentRow view = ContentRow.create(context, game);
        tableLayout.addView(view, new TableLayout.LayoutParams(
                TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.MATCH_PARENT));
    }

    public static BaseFragment newInstance() {
        return new ContentListFragment();
    }

    private void applyTypeface() {
        summaryView.setTypeface(FontUtils.getTypeface());
        playerNameView.setTypeface(FontUtils.getTypeface());
    }

    /**
     * Prompts only when the SCHOOL_MODE flag is on, no prompt has happened yet and DownloadDao
     * reports no priority item. The static flag is cleared before the dialog shows, so a later
     * resume does not prompt again. The two listeners open license activation and the school web
     * page.
     */
    private void showSchoolModeDialog() {
        if (FeatureFlags.isEnabled(getActivity(), FeatureFlags.FeatureFlag.SCHOOL_MODE)
                && canPromptSchoolMode
                && !new DownloadDao(getActivity()).hasPriorityItem()) {
            canPromptSchoolMode = false;
            DialogHelper.showTwoChoiceDialog(getActivity(),
                    new ActivateLicenseClickListener(this), new SchoolUrlClickListener(this)
            );
        }
    }

    /**
     * With SCHOOL_MODE on, installed content is listed first; otherwise DownloadDao's ordered list
     * is used.
     */
    private List<Content> loadGames() {
        DownloadDao downloadDao = new DownloadDao(getActivity());

        boolean schoolModeEnabled = FeatureFlags.isEnabled(
                getActivity(),
                FeatureFlags.FeatureFlag.SCHOOL_MODE
        );

        return schoolModeEnabled ? downloadDao.listInstalledFirst() : downloadDao.listOrdered();
    }

    /**
     * Rebuilds every tile from scratch. On tablets a new table is added after every fourth tile,
     * so 9 games give tables of 4, 4 and 1, while 8 games give 4, 4 and an empty last table; no
     * games leaves one empty table. Package-private so ContentRefreshReceiver can call it.
     */
    final void populateGrid() {
        if (DisplayUtils.isTablet()) {
            // Drops the tables from an earlier build before the first new one is added.
            if (tableContainer.getChildCount() != 0) {
                tableContainer.removeAllViews();
            }
            TableLayout tableLayout = new TableLayout(getActivity());
            tableLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            tableContainer.addView(tableLayout);
            int gameCount = 0;
            for (final Content game : loadGames()) {
                addTile(tableLayout, game);
                if (++gameCount == columnsPerRow) {
                    gameCount = 0;
                    tableLayout = new TableLayout(getActivity());
                    tableLayout.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    tableContainer.addView(tableLayout);
                }
            }
        } else {
            // Devices that are not tablets reuse the single contentTable from the layout.
            contentTable.removeAllViews();
            for (final Content game : loadGames()) {
                addTile(contentTable, game);
            }
        }
    }

    private void refreshAlpha() {
        float alpha = NetworkUtils.isOnline(getActivity()) ? 1.0f : 0.5f;
        if (DisplayUtils.isTablet()) {
            // Only TableLayout children of tableContainer hold tiles, matching what populateGrid
            // adds.
            for (int i = 0; i < tableContainer.getChildCount(); i++) {
                View child = tableContainer.getChildAt(i);
                if (child instanceof TableLayout) {
                    setTilesAlpha((TableLayout) child, alpha);
                }
            }
        } else {
            setTilesAlpha(contentTable, alpha);
        }
    }

    private void clearAllTiles() {
        if (DisplayUtils.isTablet()) {
            for (int i = 0; i < tableContainer.getChildCount(); i++) {
                View child = tableContainer.getChildAt(i);
                if (child instanceof TableLayout) {
                    clearTiles((TableLayout) child);
                }
            }
        } else {
            clearTiles(contentTable);
        }
    }

    @Override
    protected ItoochImageView.Mode getImageMode() {
        return ItoochImageView.Mode.ONLY_WAIT;
    }

    @Override
    public void onViewClicked(final View view) {
        super.onViewClicked(view);
        // Only player-name clicks are handled here: with a login configured they ask to log out,
        // otherwise they open the player list with a zoom transition.
        if (view.getId() == playerNameView.getId()) {
            if (trialManager != null) {
                trialManager.confirmLogout();
            } else {
                getActivity().startActivity(new Intent(getActivity(), PlayerListActivity.class));
                getActivity().overridePendingTransition(R.anim.zoom_appear, R.anim.zoom_disappear);
            }
        }
    }

    @Override
    public void onUpdate() {
        // Moves the whole task to the background instead of finishing the activity.
        getNavigationActivity().moveTaskToBack(true);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHelpTopic(getString(R.string.content_list_activity));
        if (LoginManager.isLoginConfigured(getActivity())) {
            this.trialManager = new LoginManager(getActivity());
        }
        BroadcastHelper.register(
                getActivity(),
                BroadcastHelper.AppEvent.JSON_PARSED,
                refreshReceiver
        );
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        final View rootView = inflater.inflate(
                R.layout.activity_content_list,
                container,
                false
        );
        contentTable = rootView.findViewById(R.id.contentTable);
        summaryView = rootView.findViewById(R.id.summary);
        playerNameView = rootView.findViewById(R.id.playerName);
        tableContainer = rootView.findViewById(R.id.tableLayout);
        playerNameView.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        BroadcastHelper.unregister(getActivity(), refreshReceiver);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (connectivityReceiver != null) {
            getActivity().unregisterReceiver(connectivityReceiver);
        }
        // Pending downloads are dropped on pause; onResume resets the manager again before the
        // grid is rebuilt.
        DownloadManager2.getInstance(getActivity()).clearQueue();
        clearAllTiles();
    }

    @Override
    public void onResume() {
        super.onResume();
        applyTypeface();
        SoundPlayer.playSound(getActivity(), R.raw.tableaufast);
        DownloadManager2.getInstance(getActivity()).reset();
        // populateGrid has to run before refreshAlpha, which only adjusts tiles that already
        // exist.
        populateGrid();
        refreshAlpha();
        // The player name is refreshed on every resume, as the player may have changed.
        setGreeting(playerNameView);
        // The matching unregister is in onPause; the receiver dims or restores the tiles and may
        // mark downloads as paused.
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        getActivity().registerReceiver(connectivityReceiver, intentFilter);
        checkLicense();
        showSchoolModeDialog();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, in addition to the checkLicense call made in onResume.
        new LicenseChecker(getActivity()).validateLicense();
    }

    /**
     * When downloads are not yet marked paused, the queue has tasks and the network is gone, it
     * records DL_PAUSED and shows a notice that cannot be cancelled. Tile alpha is refreshed in
     * every case.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            boolean networkOnline = NetworkUtils.isOnline(getActivity());
            if (!Preferences.getInstance(context).getBoolean(Preferences.PrefKey.DL_PAUSED, false)
                    && DownloadQueue.getInstance(getActivity()).hasTasks()
                    && !networkOnline) {
                // Set before the dialog, so later offline broadcasts skip the notice while the
                // flag stays true.
                Preferences.getInstance(context).putBoolean(Preferences.PrefKey.DL_PAUSED, true);
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.state_paused_network_unavailable)
                        .setCancelable(false)
                        .setPositiveButton(R.string.yes, null)
                        .show();
            }
            refreshAlpha();
        }
    }
}
