// Stand-in for the Google+ share API: the builder gives an ordinary ACTION_SEND intent for the
// Google+ app (which the caller checks is installed).
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class PlusShare {

    private PlusShare() {
    }

    public static class Builder {
        private final Intent intent = new Intent(Intent.ACTION_SEND).setPackage("com.google.android.apps.plus");
        private CharSequence text = "";
        private Uri contentUrl;

        public Builder(Activity activity) {
        }

        public Builder setType(String mimeType) {
            intent.setType(mimeType);
            return this;
        }

        public Builder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setStream(Uri stream) {
            intent.putExtra(Intent.EXTRA_STREAM, stream);
            return this;
        }

        public Intent getIntent() {
            // Unlike the real builder, which passes the content URL as its own extra, this stub
            // appends it to the text after a space.
            intent.putExtra(Intent.EXTRA_TEXT, contentUrl == null ? text.toString() : text + " " + contentUrl);
            return intent;
        }
    }
}
