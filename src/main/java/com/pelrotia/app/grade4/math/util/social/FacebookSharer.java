/*
 * Shares a link story through the Facebook SDK's native share dialog. When a share is flagged as
 * needing publish rights, it logs in and asks for that permission first. A share that can't go out
 * at once has its fields parked in shareData with mode SHARE. Session changes reach
 * onSessionStateChanged through FacebookStatusCallback; it asks for the publish permission once
 * (guarded by pendingPublish) and then, on an opened session, replays the parked share through
 * performPendingShare. The owning activity must forward onCreate, resume, pause, stop, saveState,
 * destroy and onActivityResult so the UiLifecycleHelper and session can track dialogs and login
 * results.
 */
package com.pelrotia.app.grade4.math.util.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.WebViewActvity;
import com.pelrotia.app.grade4.math.util.Logger;
import com.pelrotia.app.grade4.math.util.NetworkUtils;
import com.pelrotia.app.grade4.math.util.display.DialogHelper;
import com.facebook.AppEventsLogger;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Shares content on Facebook.
 */
public class FacebookSharer {
    private static String tag = FacebookSharer.class.getName();

    /**
     * The only permission checked. A session is ready to publish once it holds every entry in this
     * list.
     */
    private final static List<String> publishPermissions = Arrays.asList("publish_actions");
    private final Activity activity;
    private final ShareData shareData = new ShareData();
    /**
     * Stays true while a publish-permission request is outstanding, so the state callbacks that
     * follow don't ask again.
     */
    private boolean pendingPublish = false;
    /**
     * While this is false, shareWithDialog shows the dialog straight away without checking the
     * session or its permissions.
     */
    private boolean shareRequested = false;

    /**
     * This is a field initializer, so it runs before the constructor body passes the callback to
     * UiLifecycleHelper.
     */
    private final Session.StatusCallback statusCallback = new FacebookStatusCallback(this);
    private final UiLifecycleHelper uiLifecycleHelper;

    public FacebookSharer(Activity activity) {
        this.activity = activity;
        shareData.mode = ShareMode.NONE;
        uiLifecycleHelper = new UiLifecycleHelper(this.activity, statusCallback);
    }

    /**
     * Offline, this shows the no-network dialog. Otherwise it opens the facebook_page URI pinned
     * to the Facebook app; if that start throws, it shows the separate facebook_url page in
     * WebViewActvity.
     */
    public static void openFacebookPage(Context ctxt) {
        if (!NetworkUtils.isOnline(ctxt)) {
            DialogHelper.showNoNetworkDialog(ctxt);
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ctxt.getString(R.string.facebook_page)));
                intent.setPackage("com.facebook.katana");
                ctxt.startActivity(intent);
            } catch (Exception e) {
                Logger.error(tag, "Activity not found", e);
                WebViewActvity.openPage(ctxt, ctxt.getString(R.string.facebook_url));
            }
        }
    }

    /**
     * Runs on every session state change. A cancel or authorization error drops any parked share
     * so it is never replayed. Next, it requests publish rights only when they are missing, no
     * request is pending and the session is open. Otherwise it clears pendingPublish and, on
     * OPENED or OPENED_TOKEN_UPDATED, replays any parked share. For example, after the user grants
     * the permission the state becomes OPENED_TOKEN_UPDATED with publish_actions present, so the
     * else branch sends the share. The session must be non-null.
     */
    void onSessionStateChanged(Session session, SessionState state, Exception exception) {
        if (shareData.mode != ShareMode.NONE &&
                (exception instanceof FacebookOperationCanceledException ||
                 exception instanceof FacebookAuthorizationException)) {
            shareData.mode = ShareMode.NONE;
        }

        // Ask once for the publish permissions if the open session lacks any of them.
        final List<String> sessionPermissions = session.getPermissions();
        for (String sessionPermission : sessionPermissions) {
            Logger.warning(tag, "Permission " + sessionPermission);
        }
        if (!containsAllPermissions(publishPermissions, sessionPermissions) && !pendingPublish && isSessionOpen()) {
            pendingPublish = true;
            session.requestNewPublishPermissions(new Session.NewPermissionsRequest(activity, publishPermissions));
        } else {
            pendingPublish = false;
            if ((state == SessionState.OPENED_TOKEN_UPDATED || state == SessionState.OPENED)) {
                performPendingShare();
            }
        }
    }

    /**
     * Returns true when the required list is empty; order and duplicates make no difference.
     */
    private boolean containsAllPermissions(Collection<String> requiredPermissions,
                                           Collection<String> grantedPermissions) {
        for (String requiredPermission : requiredPermissions) {
            if (!grantedPermissions.contains(requiredPermission)) {
                return false;
            }
        }
        return true;
    }

    private FacebookDialog.ShareDialogBuilder buildShareDialog(String name, String description,
                                                               String link, String picture, String caption) {
        return new FacebookDialog.ShareDialogBuilder(activity).
                        setName(name).setDescription(description).setPicture(picture)
                        .setLink(link).setCaption(caption);
    }

    /**
     * When the app is missing, this also shows the install prompt itself, so callers show nothing
     * extra.
     */
    private boolean isFacebookInstalled(Context ctxt) {
        boolean isInstalled = false;
        try {
            ctxt.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.info(tag, "Error while opening Facebook app");
            DialogHelper.showFacebookMissingDialog(ctxt, new OpenFacebookMarketTask(this, ctxt));
        }
        return isInstalled;
    }

    /**
     * Logs the user out by closing the session and clearing its cached token. If no session
     * exists, a new one is made active and closed, so the active session ends up closed either
     * way.
     */
    private void clearSession() {
        Session session = Session.getActiveSession();
        if (session != null) {
            if (!session.isClosed()) {
                session.closeAndClearTokenInformation();
            }
        } else {
            // create a new session and close it
            session = new Session(activity);
            Session.setActiveSession(session);
            session.closeAndClearTokenInformation();
        }
    }

    /**
     * Resets the mode before sharing, so a share is replayed at most once and any new parking done
     * during shareWithDialog survives. Only SHARE leads to a share; any other mode is just
     * cleared.
     */
    private void performPendingShare() {
        ShareMode tempMode = shareData.mode;
        shareData.mode = ShareMode.NONE;
        if (tempMode.equals(ShareMode.SHARE)) {
            shareWithDialog(shareData.name, shareData.description, shareData.link, shareData.caption, shareData.picture);
        }
    }

    private boolean isSessionOpen() {
        return Session.getActiveSession() != null &&
                Session.getActiveSession().isOpened();
    }

    /**
     * Makes sure an active session with the app id exists, which login and onActivityResult depend
     * on afterwards.
     */
    public void resume() {
        uiLifecycleHelper.onResume();
        if (Session.getActiveSession() == null) {
            Session.setActiveSession(new Session.Builder(activity)
                    .setApplicationId(activity.getString(R.string.facebook_app_id))
                    .build());
        }
        AppEventsLogger.activateApp(activity);
    }

    /**
     * Assumes resume has already run, because it calls straight into the active session.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onCreate(Bundle savedInstanceState) {
        uiLifecycleHelper.onCreate(savedInstanceState);
    }

    public void share(String name, String description, String link, String caption) {
        shareWithDialog(name, description, link, caption, null);
    }

    /**
     * Offline, this shows a dialog. With the app installed, there are three cases. If a share
     * needs publish rights and the session isn't open, the data is parked and login starts. If no
     * rights are needed, or the open session has them, the native dialog is shown. Otherwise the
     * data is parked and onSessionStateChanged is called directly to request the permission. Any
     * exception is only logged.
     */
    public void shareWithDialog(final String name, final String description, final String link,
                                    final String caption, final String picture) {
        if (!NetworkUtils.isOnline(activity)) {
            DialogHelper.showNoNetworkDialog(activity);
        } else {
            try {
                if (isFacebookInstalled(activity)) {
                    if (!isSessionOpen() && shareRequested) {
                        shareData.mode = ShareMode.SHARE;
                        shareData.name = name;
                        shareData.description = description;
                        shareData.link = link;
                        shareData.caption = caption;
                        shareData.picture = picture;
                        login();
                    } else {
                        final Session session = Session.getActiveSession();
                        // When no publish rights are needed, the check stops before the session is
                        // read, so a null active session is fine on this path.
                        if (!shareRequested || containsAllPermissions(publishPermissions, session.getPermissions())) {
                            final FacebookDialog shareDialog = buildShareDialog(name, description, link, picture, caption).build();
                            // Registering the dialog call lets the helper match its result when
                            // the activity returns.
                            uiLifecycleHelper.trackPendingDialogCall(shareDialog.present());
                        } else {
                            shareData.mode = ShareMode.SHARE;
                            shareData.name = name;
                            shareData.description = description;
                            shareData.link = link;
                            shareData.caption = caption;
                            shareData.picture = picture;
                            onSessionStateChanged(session, session.getState(), null);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.info(tag, "Error while sharing on Facebook");
            }
        }
    }

    public void stop() {
        uiLifecycleHelper.onStop();
    }

    public void saveState(Bundle outState) {
        uiLifecycleHelper.onSaveInstanceState(outState);
    }

    public void pause() {
        uiLifecycleHelper.onPause();
    }

    /**
     * Runs clearSession every time, so the Facebook login does not outlive the hosting activity.
     */
    public void destroy() {
        uiLifecycleHelper.onDestroy();
        clearSession();
    }

    /**
     * With no session, or one that is already opened or closed, this opens a new active session
     * with the login UI allowed. A session that is only created is opened straight for publishing
     * with publish_actions.
     */
    public void login() {
        final Session session = Session.getActiveSession();
        if (session == null || session.isOpened() || session.isClosed()) {
            Session.openActiveSession(activity, true, statusCallback);
        } else {
            Session.OpenRequest openRequest = new Session.OpenRequest(activity);
            openRequest.setPermissions(publishPermissions);
            openRequest.setCallback(statusCallback);
            session.openForPublish(openRequest);
        }
    }

    /**
     * Kind of share parked in shareData; NONE means there is nothing to replay.
     */
    enum ShareMode {
        NONE,
        SHARE,
        SHARE_WITH_WEBVIEW
    }

    /**
     * Holds the most recently parked share. Its fields are read only when mode is SHARE.
     */
    private class ShareData {
        ShareMode mode;
        String name, description, link, caption, picture;
    }
}
