/*
 * Sets up process-wide services when the application starts. Screen metrics are registered in
 * every process, and the crash handler is initialised when storage reports crash mode. Push
 * registration and the data model are created and started only in the main process, so dataModel
 * stays null in any other process.
 */
package com.pritevik.emotion;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.pritevik.emotion.data.ScreenMetrics;
import com.pritevik.emotion.util.CrashHandler;
import com.pritevik.emotion.util.StorageUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

public class EmotionApplication extends Application {

	public boolean initialized = false;
	private static final String TAG = "EmotionApplication";
	
	
	public EmotionDataModel dataModel;
	
	public Bitmap[] emotionBitmaps = null;
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate ->");
		ScreenMetrics.setApplication(this);
		if(isMainProcess()){
			MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
		}
		if(StorageUtils.isCrashMode()){
			CrashHandler.getInstance().init(getApplicationContext());
		}
		 
		if(isMainProcess()){
			dataModel = new EmotionDataModel(this);
			dataModel.startInit();
		}
	}
	
	
	/**
	 * The main process is the one whose pid matches this process and whose name equals the package
	 * name; a secondary process with a suffixed name fails the name check.
	 */
	private boolean isMainProcess() {
		ActivityManager activityMgr= (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE) ;
		java.util.List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = activityMgr.getRunningAppProcesses();
		String packageName = this.getPackageName();
		int myPid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcessInfoList) {
			if (appProcess.pid == myPid && packageName.equals(appProcess.processName)) {
				return true;
			}
		}
		return false;
	}
}
