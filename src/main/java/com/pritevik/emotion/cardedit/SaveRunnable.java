/*
 * Save action: records a share report tagged "Save" with value 1, then calls notifySaveResult, in
 * that order.
 */
package com.pritevik.emotion.cardedit;

class SaveRunnable implements Runnable {
    final EmotionCardEditAcivity activity;
    SaveRunnable(EmotionCardEditAcivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.reportShareWithCard("Save", 1);
        activity.notifySaveResult();
    }
}
