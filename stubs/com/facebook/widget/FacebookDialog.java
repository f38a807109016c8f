// Stand-in for the Facebook SDK 3 share dialog: the Facebook app can't be reached, so the dialog
// can't present and present() throws; FacebookSharer catches it and only logs it, so nothing is shared.
package com.facebook.widget;

import android.app.Activity;

public class FacebookDialog {

    private FacebookDialog() {
    }

    public PendingCall present() {
        throw new IllegalStateException("The Facebook share dialog can't be presented");
    }

    public static class PendingCall {
        private PendingCall() {
        }
    }

    public static class ShareDialogBuilder {

        public ShareDialogBuilder(Activity activity) {
        }

        public ShareDialogBuilder setName(String name) {
            return this;
        }

        public ShareDialogBuilder setDescription(String description) {
            return this;
        }

        public ShareDialogBuilder setPicture(String picture) {
            return this;
        }

        public ShareDialogBuilder setLink(String link) {
            return this;
        }

        public ShareDialogBuilder setCaption(String caption) {
            return this;
        }

        public FacebookDialog build() {
            return new FacebookDialog();
        }
    }
}
