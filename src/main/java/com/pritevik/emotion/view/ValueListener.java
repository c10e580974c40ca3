/*
 * Callback interface that receives the id of a newly chosen mood.
 */
package com.pritevik.emotion.view;

public interface ValueListener {

	void onValueChanged(int newMoodId);
}
