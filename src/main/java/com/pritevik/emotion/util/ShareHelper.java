package com.pritevik.emotion.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.pritevik.emotion.R;
import com.pritevik.emotion.cardedit.model.Expression;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.util.HashMap;

/**
 * Page statistics and card sharing. A card is shared as its JPEG plus its text through the
 * system share sheet, aimed at the chosen app; the outcome goes to a SharePostListener.
 */
public class ShareHelper {
    private static final String TAG = "ShareHelper";
    private static final String WEIXIN_PACKAGE = "com.tencent.mm";
    private static final String SINA_PACKAGE = "com.sina.weibo";
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final int CODE_OK = 200;
    /** Reported when the target app is missing or refused the share. */
    private static final int CODE_FAILED = -1;

    private static final HashMap<String, Long> pageStartTimes = new HashMap<String, Long>();

    public static void trackPageStart(String page, Context context) {
        pageStartTimes.put(page, System.currentTimeMillis());
        Log.i(TAG, "page start " + page);
    }

    public static void trackPageEnd(String page, Context context) {
        Long start = pageStartTimes.remove(page);
        long duration = start == null ? 0 : System.currentTimeMillis() - start;
        Log.i(TAG, "page end " + page + " after " + duration + " ms");
    }

    public static void shareToWeixin(Activity activity, ShareParams params, String jpgPath) {
        share(activity, SHARE_MEDIA.WEIXIN, WEIXIN_PACKAGE, params, jpgPath);
    }

    public static void shareToWeixinCircle(Activity activity, ShareParams params, String jpgPath) {
        share(activity, SHARE_MEDIA.WEIXIN_CIRCLE, WEIXIN_PACKAGE, params, jpgPath);
    }

    public static void shareToSina(Activity activity, ShareParams params, String jpgPath) {
        share(activity, SHARE_MEDIA.SINA, SINA_PACKAGE, params, jpgPath);
    }

    public static void shareToQq(Activity activity, ShareParams params, String jpgPath) {
        share(activity, SHARE_MEDIA.QQ, QQ_PACKAGE, params, jpgPath);
    }

    /** Text and picture to any app the user picks. */
    public static void shareToLaiwang(Activity activity, String text, String jpgPath) {
        startShare(activity, null, text, jpgPath);
    }

    public static void shareToLaiwangMoments(Activity activity, String text, String jpgPath) {
        startShare(activity, null, text, jpgPath);
    }

    public static void shareTextToWeibo(Activity activity, String text, String jpgPath) {
        startShare(activity, null, text, jpgPath);
    }

    static void showQqShareError(Context context) {
        int message = EmotionUtils.hasInstalledPackage(context, QQ_PACKAGE) ? R.string.emotion_shared_qq_error
                : R.string.emotion_shared_qq_not_install;
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    private static void share(Activity activity, SHARE_MEDIA media, String targetPackage, ShareParams params,
            String jpgPath) {
        SharePostListener listener = new SharePostListener(media, activity, params);
        listener.onStart();
        boolean started = EmotionUtils.hasInstalledPackage(activity, targetPackage)
                && startShare(activity, targetPackage, params.getTitle(), jpgPath);
        listener.onComplete(media, started ? CODE_OK : CODE_FAILED, null);
    }

    /** Returns whether the share activity was started; a null package leaves the choice to the user. */
    private static boolean startShare(Activity activity, String targetPackage, String text, String jpgPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(jpgPath)));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            if (targetPackage != null) {
                intent.setPackage(targetPackage);
                activity.startActivity(intent);
            } else {
                activity.startActivity(Intent.createChooser(intent, null));
            }
            return true;
        } catch (RuntimeException e) {
            Log.e(TAG, "share failed", e);
            return false;
        }
    }

    /**
     * What is shared: the card (its id is the statistics type), where it was opened from, its
     * text, and the edited expression if the user changed it.
     */
    public static class ShareParams {
        final int cardId;
        final String attribute;
        final String text;
        public Expression editInfo;

        public ShareParams(int cardId, String attribute, String text) {
            this.cardId = cardId;
            this.attribute = attribute;
            this.text = text;
        }

        public void setEditInfo(Expression editInfo) {
            this.editInfo = editInfo;
        }

        public int getType() {
            return cardId;
        }

        public String getTitle() {
            return text;
        }
    }
}
