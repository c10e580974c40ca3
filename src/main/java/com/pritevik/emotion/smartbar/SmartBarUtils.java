package com.pritevik.emotion.smartbar;

import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.pritevik.emotion.R;
import com.pritevik.emotion.scene.EmotionSceneActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This is a collection of utilities for Smartbar-related work.
 */
public class SmartBarUtils {

	/**
	 * Set only by inflateMenu on SmartBar devices. It keeps the Menu most recently passed to that
	 * call.
	 */
	private static Menu menu;

	/**
	 * Sets whether the ActionBar is collapsable and also modifies its display
	 * options
	 * 
	 * @param activity
	 */
	public static void applySmartBarLayout(final Activity activity) {
		if (hasSmartBar()) {
			// Split action bar for narrow screens. setDisplayOptions(0) below clears every display
			// flag, including title and home.
			activity.getWindow().setUiOptions(ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);
			final ActionBar actionBar = activity.getActionBar();
			if (actionBar != null) {
				setActionBarCollapsable(actionBar, true);
				actionBar.setDisplayOptions(0);
			}
		} else {
			final ActionBar actionBar = activity.getActionBar();
			if (actionBar != null) {
				// Without a SmartBar the system action bar is hidden. toggleSmartBarVisibility
				// shows the layout's own bar view instead.
				actionBar.hide();
			}
		}
	}

	/**
	 * Toggles the ActionBar View's visibility depending on whether the device
	 * has Smartbar or not. Devices with Smartbar won't need an ActionBar View;
	 * those without should have it.
	 * 
	 * @param actionBarView
	 */
	public static void toggleSmartBarVisibility(final ViewGroup actionBarView) {
		if (hasSmartBar()) {
			actionBarView.setVisibility(View.GONE);
		} else {
			actionBarView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * If the device has Smartbar, this method will inflate the menu and keep a
	 * reference to it.
	 * 
	 * @param activity
	 * @param menu
	 */
	public static void inflateMenu(final Activity activity, final Menu menu) {
		if (hasSmartBar()) {
			SmartBarUtils.menu = menu;
			activity.getMenuInflater().inflate(R.menu.scene_smartbar_menu, menu);
		}
	}

	/**
	 * Pass a {@link android.view.MenuItem} to this method to handle its actions
	 * if it belongs to Smartbar. If the device does not have Smartbar, the
	 * action will not be handled.
	 * 
	 * @param activity
	 * @param menuItem
	 */
	public static void handleMenuItem(final EmotionSceneActivity activity, final MenuItem menuItem) {
		if (hasSmartBar()) {
			// Item ids other than these three are ignored.
			switch (menuItem.getItemId()) {
			case R.id.menu_head:
				activity.onHeadEditClicked();
				break;
			case R.id.menu_search:
				activity.openSearch();
				break;
			case R.id.menu_settings:
				activity.openSettings();
				break;
			}
		}
	}

	/**
	 * Use reflection to determine whether a Device has Smartbar.
	 * 
	 * @return true if device has Smartbar, false otherwise.
	 */
	public static boolean hasSmartBar() {
		try {
			// Looked up on every call. Build.hasSmartBar is invoked as a static method, and any
			// exception, including a missing method, yields false.
			final Method method = Class.forName("android.os.Build").getMethod("hasSmartBar");
			return ((Boolean) method.invoke(null)).booleanValue();
		} catch (final Exception e) {

		}
		return false;
	}

	/**
	 * Passes the action view of the head menu item to the activity.
	 */
	public static void attachHeadView(EmotionSceneActivity activity) {
		// Needs inflateMenu to have run on a SmartBar device first; otherwise menu is null and
		// this throws.
		activity.setHeadView(menu.findItem(R.id.menu_head).getActionView());
	}

	/**
	 * Hidden API in android.app.ActionBar added to enable collapsable Actionbar
	 */
	public static void setActionBarCollapsable(final ActionBar actionBar, final boolean bool) {
		try {
			@SuppressWarnings("rawtypes")
			final Class paramTypes[] = { boolean.class };
			Method method;
			// Looked up by name at runtime. If the method is absent or the call fails, the
			// exception is only printed and nothing changes.
			method = Class.forName("android.app.ActionBar").getMethod("setActionBarViewCollapsable", paramTypes);
			try {
				method.invoke(actionBar, bool);
			} catch (final IllegalArgumentException e) {
				e.printStackTrace();
			} catch (final IllegalAccessException e) {
				e.printStackTrace();
			} catch (final InvocationTargetException e) {
				e.printStackTrace();
			}
		} catch (final SecurityException e) {
			e.printStackTrace();
		} catch (final NoSuchMethodException e) {
			e.printStackTrace();
		} catch (final ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
}
