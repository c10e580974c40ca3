/*
 * Runnable that, each time it runs, starts a fresh thread executing a NoopRunnable built with a
 * null listener.
 */
package com.pritevik.emotion.cardedit;

class BackgroundStarter implements Runnable {
    final EmotionCardEditAcivity activity;
    BackgroundStarter(EmotionCardEditAcivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Thread thread = new Thread(new NoopRunnable(null));
        thread.start();
    }
}
