/*
 * Builds share requests and hands them to another app through an intent. sendRequest checks three
 * things: that the target package is present, that its versionCode is at least getMinApiVersion
 * (250), and that the request's own checkArgs passes. It then packs the stored appId and the
 * request's fields into a Bundle and starts an ACTION_VIEW intent on a custom-scheme URI. A failed
 * check logs an error and returns false without starting anything.
 */
package com.briretix.openapi.sdk.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.briretix.openapi.sdk.base.ShareObject;
import com.briretix.openapi.sdk.constants.BrireTixConstants;

public class BrireTixApi {

	private Context context;
	private String appId;
	private boolean debugMode;

	BrireTixApi(Context context, String appId, boolean debugMode){
		this.context = context;
		this.appId = appId;
		this.debugMode = debugMode;
	}
	
	public void onDestroy() {
    	
	}

    public void release()
    {
        
    }

    public int getMinApiVersion()
    {
    	return 250;
    }
	
	  public boolean isInstalled()
	    {
	        try
	        {
	            // also match packages uninstalled with their data kept
	            context.getPackageManager().getPackageInfo(BrireTixConstants.PackageConstants.PACKAGE_NAME,
	                    PackageManager.MATCH_UNINSTALLED_PACKAGES);
	            return true;
	        }
	        catch (Exception e)
	        {
	            return false;
	        }
	    }
	
	  public boolean isApiSupported()
	    {
	        try
	        {
	        	// Flag 0 finds only installed packages, unlike the MATCH_UNINSTALLED_PACKAGES lookup in
	        	// isInstalled.
	        	PackageInfo info = context.getPackageManager().getPackageInfo(
	        	        BrireTixConstants.PackageConstants.PACKAGE_NAME, 0);
	            // A versionCode of 249 returns false, and 250 or above returns true; any lookup
	            // failure, such as NameNotFoundException for an absent package, also gives false.
	            if (info.versionCode < getMinApiVersion()){
	            	return false;
	            }
	            return true;
	        }
	        catch (Exception e)
	        {
	            return false;
	        }
	    }
	
	  public void setAppId(String appId)
	    {
	        
	    }
	  
    public boolean sendRequest(ShareObject req)
    {
    	// The checks run in order and stop at the first failure, so the request's checkArgs is
    	// reached only when the package is found and new enough.
    	if (!isInstalled()){
    		Log.e(BrireTixApi.class.getName(),"WMApp not installed");
    		return false;
    	}
    	
    	if (!isApiSupported()){
    		Log.e(BrireTixApi.class.getName(),"WMApp not support api");
    		return false;
    	}
    	
    	if (!req.checkArgs()){
    		Log.e(BrireTixApi.class.getName(),"checkArgs fail");
    		return false;
    	}
    	
        // appid is put first, so a request whose toBundle writes the same key would overwrite it.
        Bundle bundle = new Bundle();
        bundle.putString("appid", appId);
        req.toBundle(bundle);
        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("briretix://openapi"));
        intent.putExtras(bundle);
        context.startActivity(intent);
		return true;
    }


    public boolean supportsRequest(com.briretix.openapi.sdk.base.ShareResponse response)
    {
        return true;
    }
}
