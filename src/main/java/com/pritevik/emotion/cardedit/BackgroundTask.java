package com.pritevik.emotion.cardedit;

/**
 * The work BackgroundStarter runs on its worker thread once a share button's animation has ended.
 * The share itself has already run in handleShareClick, so nothing is left to do here.
 */
class BackgroundTask implements Runnable {
    final BackgroundStarter starter;
    BackgroundTask(BackgroundStarter starter) {
        this.starter = starter;
    }

    @Override
    public void run() {
        // intentionally does nothing
    }
}
