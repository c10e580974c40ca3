/*
 * Closes the newbie guide overlay when tapped and stores the guide version it was shown for. This
 * stops showGuideLayer from adding the overlay again until the resource version changes.
 */
package com.pritevik.emotion.headedit;

import android.view.View;
import android.view.ViewGroup;

import com.pritevik.emotion.data.EmotionPreferences;

class GuideClickListener implements View.OnClickListener {

	final EmotionHeadEditActivity activity;
	final int guideVersion;
	final ViewGroup guideContainer;
	
	GuideClickListener(EmotionHeadEditActivity activity, final int guideVersion, final ViewGroup guideContainer) {
		this.activity = activity;
		this.guideVersion = guideVersion;
		this.guideContainer = guideContainer;
	}
	
	@Override
	public void onClick(View v) {
		EmotionPreferences.getInstance(activity).setHeadGuideVersion(guideVersion);
		guideContainer.removeView(activity.newbieGuideLayer);
		// Nulling the field lets onKeyDown send back presses to handleBack again.
		activity.newbieGuideLayer = null;
	}

}
