/*
 * Runs the settle animation of EmotionCardStackView after a drag. Message 1 reads the view's
 * scroller, feeds its current Y through handleMotionMove and re-posts itself until the scroller
 * finishes. It then posts message 2, which calls completeMoveAnimation.
 */
package com.pritevik.emotion.scene.view;

import android.os.Handler;
import android.os.Message;

/**
 * 驱动 EmotionCardStackView 的滑动动画
 */
class EmotionCardStackHandler extends Handler {
	final EmotionCardStackView stackView;

	EmotionCardStackHandler(EmotionCardStackView stackView) {
		this.stackView = stackView;
	}

	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {
		case 1: {

			if (stackView.scroller.computeScrollOffset()) {
				stackView.handleMotionMove(stackView.scroller.getCurrY());
				stackView.handler.sendEmptyMessage(1);

			} else {
				stackView.handler.sendEmptyMessage(2); // 绑定数据
			}
			break;
		}

		case 2: {
			stackView.completeMoveAnimation();
			break;
		}
		default:
			break;
		}
	}
}
