/*
 * Creates BrireTixApi objects from outside its package, since its constructor is package-private;
 * the two-argument form passes false as the third flag.
 */
package com.briretix.openapi.sdk.api;

import android.content.Context;

public class BrireTixApiFactory {
 
	public static BrireTixApi create(Context context, String appId, boolean checkSignature) {
		return new BrireTixApi(context, appId, checkSignature);
	}

	public static BrireTixApi create(Context context, String appId) {
		return new BrireTixApi(context, appId, false);
	}
}
