// Stand-in for the Facebook SDK 3 Session: the sign-in service can't be had, so no session ever
// opens; every attempt to open one closes it and reports a FacebookAuthorizationException to its
// callback.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.List;

public class Session {

    private static Session activeSession;

    private SessionState state = SessionState.CREATED;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(activity);
        setActiveSession(session);
        session.refuse(callback);
        return session;
    }

    public void openForPublish(OpenRequest openRequest) {
        refuse(openRequest.callback);
    }

    /**
     * Does nothing in this stub, while the SDK starts a new permission request for an open
     * session.
     */
    public void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest) {
    }

    private void refuse(StatusCallback callback) {
        state = SessionState.CLOSED;
        if (callback != null) {
            callback.call(this, state, new FacebookAuthorizationException("Facebook sign-in is not available"));
        }
    }

    /**
     * Always false in this stub, so no activity result counts as a sign-in answer; the SDK's
     * session handles its own login result and returns true for it.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED;
    }

    public SessionState getState() {
        return state;
    }

    public List<String> getPermissions() {
        return Collections.emptyList();
    }

    public void closeAndClearTokenInformation() {
        state = SessionState.CLOSED;
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setApplicationId(String applicationId) {
            return this;
        }

        public Session build() {
            return new Session(context);
        }
    }

    public static final class OpenRequest {
        private StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setPermissions(List<String> permissions) {
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public static final class NewPermissionsRequest {

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
        }
    }
}
