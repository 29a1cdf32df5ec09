package cn.sharesdk.framework;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

/**
 * Stand-in for a ShareSDK platform (no registry serves ShareSDK). The social
 * services are not rebuilt: a share is handed to the platform's app as an
 * ACTION_SEND intent, and the listener hears whether that app could take it.
 */
public abstract class Platform {
    public static final int ACTION_SHARE = 9;

    private final Context context;
    private final String appPackage;
    private PlatformActionListener listener;

    protected Platform(Context context, String appPackage) {
        this.context = context;
        this.appPackage = appPackage;
    }

    public abstract String getName();

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        Intent send = new Intent(Intent.ACTION_SEND).setPackage(appPackage).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, params.getTitle())
                .putExtra(Intent.EXTRA_TEXT, params.getText())
                .putExtra("titleUrl", params.getTitleUrl())
                .putExtra("url", params.getUrl())
                .putExtra("imageUrl", params.getImageUrl())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(send);
        } catch (ActivityNotFoundException e) {
            if (listener != null) listener.onError(this, ACTION_SHARE, e);
            return;
        }
        if (listener != null) listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
    }

    /** What one share carries, read from the map of the share's fields. */
    public static class ShareParams {
        private final HashMap<String, Object> params;

        public ShareParams(HashMap<String, Object> params) {
            this.params = params;
        }

        public String getTitle() {
            return (String) params.get("title");
        }

        public String getText() {
            return (String) params.get("text");
        }

        public String getTitleUrl() {
            return (String) params.get("titleUrl");
        }

        public String getUrl() {
            return (String) params.get("url");
        }

        public String getImageUrl() {
            return (String) params.get("imageUrl");
        }
    }
}
