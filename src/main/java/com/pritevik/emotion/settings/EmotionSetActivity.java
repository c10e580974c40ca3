/*
 * A settings screen with back, feedback, an external profile link, an app update check and a
 * one-time font download. The font download runs in a static DownloadTask that saves to a
 * temporary file. onResult renames that file on success and posts a status code to
 * DownloadProgressHandler, which updates notification 0 and the font button. Because the task is
 * static, a screen reopened from the notification reattaches to it in refreshFontStatus. The
 * update check repeats a "checking" toast on a 2-second Timer until UpdateResultListener or onStop
 * calls cancelUpdateCheck.
 */
package com.pritevik.emotion.settings;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevik.emotion.EmotionFeedBackActivity;
import com.pritevik.emotion.R;
import com.pritevik.emotion.data.EmotionContract;
import com.pritevik.emotion.data.EmotionPreferences;
import com.pritevik.emotion.download.DownloadUtils;
import com.pritevik.emotion.download.NetworkUtil;
import com.pritevik.emotion.settings.callback.ResultCallback;
import com.pritevik.emotion.settings.download.DownloadTask;
import com.pritevik.emotion.settings.model.DownloadResult;
import com.pritevik.emotion.util.EmotionUtils;
import com.pritevik.emotion.util.ShareHelper;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.util.Timer;

public class EmotionSetActivity extends Activity implements View.OnClickListener, ResultCallback {
	
    private static final String TAG = "EmotionSetActivity";
    
    private ImageView backButton;
    private RelativeLayout weiboLayout;
    private RelativeLayout updateLayout;
    private RelativeLayout feedbackLayout;
    private TextView versionText;
    private String weiboUrl = "http://m.weibo.cn/u/1234567890";
    /**
     * Static, so the feedback throttle holds across screen instances; -1 means feedback has not
     * been opened yet.
     */
    private static long lastFeedbackTime = -1L;
    /**
     * File names are appended by plain string concatenation, so "miaowu" and "miaowutemp" land
     * inside this directory only if the path ends with a separator.
     */
    private String fontDirPath ;
    Context context;
    /**
     * Built by showDownloadNotification and reused by the handler to redraw progress; every notify
     * and cancel here uses id 0.
     */
    Notification notification ;
    NotificationManager notificationManager;
    private static final String TAG_DOWNLOAD = "EmotionSetActivity";
    public static final int STATUS_NONE = 0;
    /**
     * The button's current text doubles as its state: onClick compares it with freeText to decide
     * between starting and cancelling.
     */
    private String downloadingText;
    private String freeText;
    /**
     * Static so it outlives this activity; null means no download is running or attached.
     */
    public static DownloadTask fontDownloader = null;
    private Button updateFontButton;
    private ImageView updateFontImage;
    private ImageView updateRemindImage;
    private static final String FONT_URL = "http://d.fonthost.example/fonts/MiaoWu_GB18030.ttf";
    private Timer updateTimer;
    Toast checkingToast;
    private static final String TAG_UPDATE = "EmotionSetActivity";
    
    private Handler handler = new DownloadProgressHandler(this);
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushAgent pushAgent = PushAgent.getInstance(this);
		pushAgent.onAppStart();
		setContentView(R.layout.emotion_set_activity);
        // initPaths runs first because the later steps read fontDirPath, notificationManager and
        // the two button texts it sets.
        initPaths();
        bindViews();
        updateRemindVisibility();
        setupListeners();
        refreshFontStatus();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
	
	/**
	 * Picks one of three font-row states. If the file exists, the font is shown as ready. If a
	 * live task exists, this screen takes over its callbacks. If there is no task, the download
	 * button is shown. A task that is non-null but cancelled matches none of these, so the row
	 * keeps its layout default.
	 */
	public void refreshFontStatus(){
        String fontPath = fontDirPath + "miaowu";
        File fontFile = new File(fontPath);
        if(fontFile.exists()){
            showFontReady();
        }else{
            if(fontDownloader!=null&&!fontDownloader.isCancelled()){
                //assigned(not null),and not in cancelled status; this screen takes over its
                //progress and result, as one reopened from the notification
                showFontDownloading();
                fontDownloader.setListener(this);
                showDownloadNotification();
            }else if(fontDownloader==null){
                showFontDownloadButton();
            }
        }
    }
	
	private void initPaths(){
	    fontDirPath = EmotionUtils.getExternalStoragePath() + EmotionContract.FONT_PATH ;
	    notificationManager =  (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        downloadingText = getResources().getString(R.string.emotion_set_update_font_downloading);
        freeText = getResources().getString(R.string.emotion_set_update_font_free);
    }
	
	public void bindViews(){
	    context = EmotionSetActivity.this;
		backButton = (ImageView)findViewById(R.id.emotion_back);
		weiboLayout = (RelativeLayout)findViewById(R.id.emotion_list_weibo);
		updateLayout = (RelativeLayout)findViewById(R.id.emotion_list_update);
		feedbackLayout = (RelativeLayout)findViewById(R.id.emotion_feed_back);
		versionText = (TextView)findViewById(R.id.emotion_now_version);
		updateFontButton = (Button)findViewById(R.id.update_font_btn);
        updateFontImage = (ImageView)findViewById(R.id.update_font_image);
        updateRemindImage = (ImageView) findViewById(R.id.update_remind_miaowu);
	}
	
	/**
	 * The reminder checks only that the font directory exists, not the font file. It stays hidden
	 * once the stored flag is "0", which the font button writes.
	 */
	public void updateRemindVisibility(){  
	    String showRemindFlag = getDataStore().getUpdateRemindMiaowu();
	    File file = new File(fontDirPath);
	    if(!file.exists() && !"0".equals(showRemindFlag)){
	       updateRemindImage.setVisibility(View.VISIBLE);
	    }
    else{
	    updateRemindImage.setVisibility(View.GONE);
     }
     
	}
	
	public void setupListeners(){
	    versionText.setText(EmotionUtils.getVersionName(this));
		backButton.setOnClickListener(this);
		updateLayout.setOnClickListener(this);
		weiboLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
        updateFontButton.setOnClickListener(this);
	}
	public EmotionPreferences getDataStore(){
	    return EmotionPreferences.getInstance(this);
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.emotion_back:
			finish();
			overridePendingTransition(R.anim.keep,android.R.anim.fade_out);
			break;
		case R.id.emotion_feed_back:
			// checkInterval returns -1 to block opening; any other value becomes the new throttle
			// timestamp.
			long lt = EmotionUtils.checkInterval(lastFeedbackTime);
			if(lt!=-1){
				lastFeedbackTime = lt;
				Intent feedbackIntent = new Intent();
				feedbackIntent.setClass(EmotionSetActivity.this, EmotionFeedBackActivity.class);
				startActivity(feedbackIntent);
			}
			break;
		case R.id.emotion_list_weibo:
			Uri uri = Uri.parse(weiboUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
		case R.id.emotion_list_update:
            checkForUpdate();
            break;
		case R.id.update_font_btn:
		     // Tapping the font button turns the reminder off for good, whatever happens next.
		     updateRemindImage.setVisibility(View.GONE);
             getDataStore().setUpdateRemindMiaowu("0");
             String fontPath = fontDirPath + "miaowu";
             File fontFile = new File(fontPath);
             if(!fontFile.exists()){
                 // The text equals freeText only when the button is idle; any other text means a
                 // download is running, so the tap cancels it.
                 if(updateFontButton.getText().equals(freeText)){
                     if(!NetworkUtil.isNetworkConnected(context)){
                         Toast.makeText(context, getResources().getString(R.string.emotion_net_is_not_open), Toast.LENGTH_SHORT).show();
                     }else{
                         showFontDownloading();
                         startFontDownload();
                     }
                 }else{
                     showFontDownloadButton();
                     cancelFontDownload();
                 }
             }
             
            break;
		default:
			break;
		}
	}
	
    /**
     * Saving to "miaowutemp" keeps a partial file from ever appearing as "miaowu". onResult
     * renames it only after status 1.
     */
    private void startFontDownload() {
        fontDownloader = new DownloadTask(FONT_URL, fontDirPath,"miaowutemp");
        fontDownloader.setListener(this);
        fontDownloader.start();
        showDownloadNotification();
    }
	
    /**
     * The null check means repeated calls only cancel the notification again. Nulling the static
     * task lets refreshFontStatus show the button and lets a later tap start over.
     */
    final void cancelFontDownload(){
        notificationManager.cancel(0);
        if(fontDownloader!=null){
        	fontDownloader.cancel();
        	fontDownloader = null;
        }
    }
    
	public void checkForUpdate(){
	    if(!NetworkUtil.isNetworkConnected(context)){
	        Toast.makeText(context, getResources().getString(R.string.emotion_net_is_not_open), Toast.LENGTH_SHORT).show();
        }else{
        	// Stops any earlier timer and toast first, so repeated taps do not stack repeating
        	// toasts.
        	cancelUpdateCheck();
        	checkingToast = Toast.makeText(context, getResources().getString(R.string.emotion_checking_version_update), Toast.LENGTH_LONG);
            updateTimer = new Timer();
            // A zero delay with a 2000 ms period keeps re-showing the long toast until
            // cancelUpdateCheck stops the timer.
            updateTimer.schedule(new ToastShowTask(this), 0, 2000);
            UmengUpdateAgent.setRichNotification(false);
            UmengUpdateAgent.setUpdateOnlyWifi(false);
            // Auto-popup is off, so UpdateResultListener alone decides what the user sees for each
            // result.
            UmengUpdateAgent.setUpdateAutoPopup(false);
            UmengUpdateAgent.setUpdateListener(new UpdateResultListener(this));
            UmengUpdateAgent.update(this);
                	}
	}
	
	/**
	 * Only cancels and does not null the fields; checkForUpdate always builds new ones, so a later
	 * call works.
	 */
	final void cancelUpdateCheck(){
        if(updateTimer!=null){
        	updateTimer.cancel();
        }
        if(checkingToast!=null){
        	checkingToast.cancel();
        }
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		ShareHelper.trackPageEnd(getClass().getName(),this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ShareHelper.trackPageStart(getClass().getName(),this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stopping here keeps the checking toast from repeating after the screen is hidden.
		cancelUpdateCheck();
		Log.d(TAG, "onStop");
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
    }
	
    /**
     * Replaces the notification field on each call. The two flags stop the user from swiping it
     * away. The content intent reopens this activity, whose refreshFontStatus reattaches to the
     * running task.
     */
    private void showDownloadNotification() {
        notification = new Notification();;
        notification.icon = R.drawable.emotion_icon;
        notification.tickerText = getResources().getString(R.string.emotion_set_update_font_miaowu_downloading);
        notification.flags = Notification.FLAG_NO_CLEAR
                | Notification.FLAG_ONGOING_EVENT;

        RemoteViews contentView = new RemoteViews(getPackageName(),
                R.layout.download_notification_layout);
        contentView.setTextViewText(R.id.name, notification.tickerText);
        notification.contentView = contentView;
        notification.when = System.currentTimeMillis();

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, EmotionSetActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = contentIntent;
        notificationManager.notify(0, notification);
    }
    
    public void showFontDownloadButton(){
        updateFontImage.setVisibility(View.GONE);
        updateFontButton.setVisibility(View.VISIBLE);
        updateFontButton.setText(freeText);
        updateFontButton.setBackgroundResource(R.drawable.update_font_btn_selector);
    }
    
    /**
     * Final state: the button is hidden and emptied, so its text no longer matches freeText.
     */
    public void showFontReady(){
        Log.v(TAG, "updateFontFinish");
        updateFontButton.setVisibility(View.GONE);
        updateFontButton.setText("");
        updateFontImage.setBackgroundResource(R.drawable.update_font_ok);
        updateFontImage.setVisibility(View.VISIBLE);
    }
    
    public void showFontDownloading(){
        updateFontImage.setVisibility(View.GONE);
        updateFontButton.setVisibility(View.VISIBLE);
        updateFontButton.setText(downloadingText);
        updateFontButton.setBackgroundResource(R.drawable.updating_font_btn_selector);
    }

	// Result types: 0 downloading, 1 success, 2 failed, 3 cancelled; forwarded to the handler with the same codes
	@Override
	public void onResult(Object curResult) {
	    // A result object that is not a DownloadResult throws ClassCastException here. Status
	    // values other than 0 to 3 are ignored.
	    DownloadResult result = (DownloadResult)curResult;
	    if(result.status==1){
	        // The rename happens before the success message is posted, so showFontReady and later
	        // refreshFontStatus calls find "miaowu".
	        String tempFilePath = fontDirPath +"miaowutemp";
	        DownloadUtils.renameFileInDirectory(new File(tempFilePath),fontDirPath,"miaowu");
	        handler.obtainMessage(1).sendToTarget();
	    }else if(result.status==0){
	        // Example: a result with status 0 and progress 42 becomes a message with what 0 and
	        // arg1 42.
	        Message msg = handler.obtainMessage(0);
	        msg.arg1 = result.progress;
	        msg.sendToTarget();
	    }else if(result.status==2){
	        handler.obtainMessage(2).sendToTarget();
	    }else if(result.status==3){
	        handler.obtainMessage(3).sendToTarget();
	    }
	}
	
    final void sendHeadChangeBroadcast(){
        Intent bIntent = new Intent();
        // Other components listening for this action learn that the font download finished.
        bIntent.setAction("com.pritevik.emotion.headChange");
        sendBroadcast(bIntent);
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen with the same fade as the back button instead of the default
		// transition.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.keep,android.R.anim.fade_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
