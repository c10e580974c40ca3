/*
 * Once started, calls the target's prepare, perform and finish steps on this thread, strictly in
 * that order.
 */
package com.pritevik.emotion;

class InitThread extends Thread {
    final InitTarget owner;

    InitThread(InitTarget target) {
        super();
        owner = target;
    }

    // 在后台线程中依次执行初始化步骤
    @Override
    public void run() {
        owner.prepareInit();
        owner.performInit();
        owner.finishInit();
    }
}
