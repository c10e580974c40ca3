/*
 * Runs the scene activity's posted messages on the main thread, dispatching on literal what values
 * equal to its MSG constants. It continues the download chain (0 and 8), swaps in a reloaded scene
 * list (2), hides both progress views (3), scrolls pager and indicator together (6) and refreshes
 * the search badge (7); other values are ignored.
 */
package com.pritevik.emotion.scene;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

class SceneHandler extends Handler {
    final EmotionSceneActivity activity;

    SceneHandler(EmotionSceneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                Log.v("EmotionActivity", "EmotionSceneActivity handleMessage TYPE_REQUEST_RES");
                activity.updateEmotionRank();
                break;
            case 2:
                // Images move to the soft cache and the pager is reset before the adapter gets the
                // list reference loadScenes produced; the indicator gets the same one.
                activity.imageLoader.moveAllToSoftCache();
                if (activity.sceneAdapter != null) {
                    activity.sceneViewPager.reset();
                    activity.sceneAdapter.setScenes(activity.sceneList);
                }
                if (activity.pageIndicator != null) {
                    activity.pageIndicator.setList(activity.sceneList);
                }
                break;
            case 3:
                activity.progressBar.setVisibility(View.GONE);
                activity.bigProgressLayout.setVisibility(View.GONE);
                break;
            case 6:
                Log.d("test", "TYPE_SCROLL_TO_POSITION position = " + msg.arg1);
                activity.sceneViewPager.scrollToPosition(msg.arg1);
                // The list does not report this scroll, so the tabs are moved with it.
                activity.pageIndicator.scrollToPosition(msg.arg1);
                break;
            case 7:
                activity.refreshSearchRemind();
                break;
            // A download result handed over from the worker thread by onResult.
            case 8:
                activity.handleResult(msg.obj);
                break;
            default:
                break;
        }
    }
}
