// Stand-in for the system share library: builds an ACTION_SEND intent (content type, stream, subject, text) for the
// given app component and starts it.
package share.system.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

public class SystemShare {
    private final Activity activity;
    private final Intent intent;

    private SystemShare(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    public void share() {
        activity.startActivity(intent);
    }

    public static class Builder {
        private final Activity activity;
        private int shareType;
        private String contentType = "text/plain";
        private Uri contentUri;
        private ComponentName target;
        private String title;
        private String text;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /** The caller's own share target number (0 chat, 1 moments, 2 microblog), passed along as an extra. */
        public Builder setShareType(int shareType) {
            this.shareType = shareType;
            return this;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setContentUri(Uri contentUri) {
            this.contentUri = contentUri;
            return this;
        }

        public Builder setTargetComponent(String packageName, String className) {
            this.target = new ComponentName(packageName, className);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public SystemShare build() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(contentType);
            if (contentUri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TITLE, title);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.putExtra("shareType", shareType);
            intent.setComponent(target);
            return new SystemShare(activity, intent);
        }
    }
}
