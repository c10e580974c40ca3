/*
 * Callback interface with a single argument-free refresh notification.
 */
package com.pritevik.emotion.view;

public interface RefreshListener {

	void onRefresh();
}
