/*
 * Posted with a delay by delayShowKeyboard to open the keyboard for the nickname field.
 */
package com.pritevik.emotion.headedit;

class ShowKeyboardTask implements Runnable {

	final EmotionHeadEditActivity activity;
	
	ShowKeyboardTask(EmotionHeadEditActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.showKeyboard(activity.nickName);
	}
	
}
