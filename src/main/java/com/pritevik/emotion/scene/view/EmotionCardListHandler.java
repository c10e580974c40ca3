/*
 * Handler that, on message code 1, calls updateCenterCard on the EmotionCardStackListView it was
 * built with; any other code is ignored.
 */
package com.pritevik.emotion.scene.view;

import android.os.Handler;
import android.os.Message;

class EmotionCardListHandler  extends Handler{

	final EmotionCardStackListView listView;

	EmotionCardListHandler(EmotionCardStackListView stackView) {
		this.listView = stackView;
	}
	
	@Override
	public void handleMessage(Message msg) {
		
		switch (msg.what) {
		case 1: {
			listView.updateCenterCard();
			break;
		}

			
		default:
			break;
		}
	}

}
