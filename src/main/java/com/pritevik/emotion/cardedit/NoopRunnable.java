/*
 * Runnable that stores the share click listener given to its constructor; BackgroundStarter
 * creates one with a null listener.
 */
package com.pritevik.emotion.cardedit;

class NoopRunnable implements Runnable {
    final EmotionCardEditAcivity.ShareClickListener listener;
    NoopRunnable(EmotionCardEditAcivity.ShareClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // intentionally does nothing
    }
}
