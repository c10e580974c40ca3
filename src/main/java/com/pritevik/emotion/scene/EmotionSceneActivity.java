/*
 * Shows the scenes of one mood type, taken from the mood_type extra, as a card stack pager with a
 * page indicator, and refreshes them from the network on every create. onCreate loads the cached
 * scenes and builds the views, then starts a request chain: an optional QCard and expression
 * upgrade, then the resource list, then the rank list, whose success reloads sceneList and redraws
 * the pager. Network results and broadcasts of head, card text and expression changes end in UI
 * work posted through messageHandler, which SceneHandler runs on the main thread. sceneList, the
 * adapter, the image loader and the progress views are package fields shared with SceneHandler,
 * and the click listener classes only call back into this activity.
 */
package com.pritevik.emotion.scene;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pritevik.emotion.EmotionApplication;
import com.pritevik.emotion.EmotionSearchActivity;
import com.pritevik.emotion.R;
import com.pritevik.emotion.cardedit.EmotionCardEditAcivity;
import com.pritevik.emotion.data.EmotionContract;
import com.pritevik.emotion.data.EmotionPreferences;
import com.pritevik.emotion.download.DownloadManager;
import com.pritevik.emotion.headedit.EmotionHeadEditActivity;
import com.pritevik.emotion.headrender.HeadProducer;
import com.pritevik.emotion.image.ImageLoader;
import com.pritevik.emotion.listener.ProgressListener;
import com.pritevik.emotion.model.EmotionItem;
import com.pritevik.emotion.receiver.DataChangedReceiver;
import com.pritevik.emotion.scene.adapter.SceneAdapter;
import com.pritevik.emotion.scene.model.EmotionScene;
import com.pritevik.emotion.scene.view.EmotionCardStackListView;
import com.pritevik.emotion.scene.view.EmotionCardStackView;
import com.pritevik.emotion.scene.view.EmotionPageIndicator;
import com.pritevik.emotion.settings.EmotionSetActivity;
import com.pritevik.emotion.smartbar.SmartBarUtils;
import com.pritevik.emotion.statistics.StatisticsData;
import com.pritevik.emotion.util.EmotionUtils;
import com.pritevik.emotion.util.ScreenUtils;
import com.pritevik.emotion.util.ShareHelper;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Scene browser for one mood. Download results, scroll progress and head/card change broadcasts
 * all arrive here. Download results are handed to messageHandler and handled on the main thread.
 */
public class EmotionSceneActivity extends Activity implements View.OnClickListener,
        DownloadManager.ResultListener,ProgressListener,DataChangedReceiver.DataChangedListener {
    private static final String LOG_TAG = "EmotionActivity";
    /**
     * Stored as the resource protocol version after a successful QCard step, before the expression
     * step replaces it with the resource value; updateDataFromInternet compares the stored value
     * with that resource value on each create.
     */
    private static final int QCARD_PROTOCOL_VERSION = 20140818;

    EmotionCardStackListView sceneViewPager;
    EmotionPageIndicator pageIndicator;
    private RelativeLayout bottomBar;
    ProgressBar progressBar;
    private ImageView searchCircle;
    private ImageView searchImg;
    private ImageView settingCircle;
    private ImageView settingImg;
    private ImageView searchUpdateRemind;
    private ImageView settingUpdateRemind;
    /**
     * Read by SceneHandler and scrollToSceneByName as well; onCardTextChanged edits its items in
     * place, while loadScenes swaps in a new list object.
     */
    ArrayList<EmotionScene> sceneList = new ArrayList<EmotionScene>();
    private Thread workerThread = null;
    SceneAdapter sceneAdapter;
    protected FrameLayout guideLayout;
    /**
     * Sent with both the resource and the rank requests, so all three moods are fetched whatever
     * moodType is.
     */
    private static final String DEFAULT_MOOD_TYPES = "0,1,2";

    private IntentFilter intentFilter;
    private DataChangedReceiver dataReceiver;

    /**
     * From the mood_type extra, default 0; it selects the scenes loaded and the back button face.
     */
    private int moodType;

    private ImageView backButton;
    ImageView headEditImg;
    private ImageView headEditCircle;

    private RelativeLayout pagerLayout;
    RelativeLayout bigProgressLayout;

    private String fontPath;

    /**
     * From the push_type extra; 1 selects the full-screen progress overlay and the scroll to the
     * scene_name extra after results arrive.
     */
    private int pushType = 0;
    /**
     * Built with the activity on the main thread, so this Handler, made without an explicit
     * Looper, binds to the main looper and every message it gets is handled there.
     */
    private Handler messageHandler = new SceneHandler(this);

    /**
     * SceneHandler switches on the literal numbers, so these values must stay equal to its cases;
     * 0, 2, 3, 6, 7 and 8 have a case there and the rest are ignored.
     */
    private static final int MSG_REQUEST_RES = 0;
    private static final int MSG_TYPE_1 = 1;
    private static final int MSG_REFRESH_SCENES = 2;
    private static final int MSG_HIDE_PROGRESS = 3;
    private static final int MSG_QCARD_LIST = 4;
    private static final int MSG_EXPRESSION_LIST = 5;
    private static final int MSG_SCROLL_TO_POSITION = 6;
    private static final int MSG_REFRESH_SEARCH_REMIND = 7;
    private static final int MSG_RESULT = 8;

    /**
     * Values of moodType that pick the back button face; any other value keeps the image set in
     * the layout.
     */
    private static final int MOOD_HAPPY = 0;
    private static final int MOOD_NORMAL = 1;
    private static final int MOOD_SAD = 2;

    ImageLoader imageLoader;

    /**
     * Set to this activity by initPush, which onCreate runs before the remind refreshes read it.
     */
    private Context appContext;
    private EmotionItem card;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Applied before setContentView inflates the layout.
        SmartBarUtils.applySmartBarLayout(this);
        Log.v(LOG_TAG, "onCreate");
        StatisticsData.resetCounters();
        // Must precede refreshSearchRemind and refreshSettingRemind, which read appContext.
        initPush();
        setContentView(R.layout.emotion_sence_select_view);
        registerDataReceiver();

        Intent intent = getIntent();
        // Read before initViews, which uses it to choose between the two progress views.
        pushType = intent.getIntExtra("push_type", 0);
		moodType = intent.getIntExtra("mood_type", 0);
        Log.v(LOG_TAG, "onCreate mMood:" + moodType);
        // Cached heads are dropped on each create; onDestroy recycles the producer.
        HeadProducer.getInstance(this).clearCaches();
        // Runs before initViews so the adapter and indicator receive the loaded list rather than
        // the empty one from the field initialiser.
        loadScenes();
		initViews();
        refreshSearchRemind();
        refreshSettingRemind();
        setBackFace(moodType);
        // Started last, once every view its results update exists.
        updateDataFromInternet(this);
        overridePendingTransition(R.anim.app_to_full_screen_enter, R.anim.keep);
	}

    private void registerDataReceiver()
    {
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.pritevik.emotion.headChange");
        intentFilter.addAction("com.pritevik.emotion.cardTextChange");
        intentFilter.addAction("com.pritevik.emotion.cardExpressionChange");
        dataReceiver = new DataChangedReceiver();
        dataReceiver.setListener(this);
        // Unregistered again in onDestroy.
        registerReceiver(dataReceiver, intentFilter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        SmartBarUtils.inflateMenu(this, menu);
        if (SmartBarUtils.hasSmartBar()) {
            SmartBarUtils.attachHeadView(this);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        SmartBarUtils.handleMenuItem(this, item);
        return super.onOptionsItemSelected(item);
    }

    public void shakeView(ImageView imageView)
    {
        // Moves up to 10 px right of its resting place; 40 ms with two repeats gives three runs,
        // about 120 ms in all.
        Animation shake = new TranslateAnimation(0.0f, 10.0f, 0.0f, 0.0f);
        shake.setDuration(40);
        shake.setRepeatCount(2);
        // Only the head image gets the listener, so shakeHeadViews, which shakes both the image
        // and its circle, triggers it once.
        if(imageView==headEditImg)
        {
            shake.setAnimationListener(new HeadShakeAnimationListener(this));
        }
        imageView.startAnimation(shake);
    }

    /**
     * Receives the action view of the SmartBar head menu item, which then opens head edit like the
     * head button.
     */
    public void setHeadView(View headView)
    {
        headView.setOnClickListener(new SceneHeadEditClickListener(this));
    }

    public void shakeHeadViews()
    {
        shakeView(headEditImg);
        shakeView(headEditCircle);
    }

    public void openHeadEditWithTransition(View view)
    {
        EmotionCardStackView centerCard = (EmotionCardStackView) sceneViewPager.getCenterChild();
        // Without a centered card holding at least one item there is no card id, so nothing opens.
        if(centerCard==null
        		||centerCard.getList()==null
        		||centerCard.getList().size()==0)
        {
        	return;
        }
        // The drawing cache supplies the bitmap for the thumbnail scale-up and is turned off once
        // the start has been requested; a null bitmap gives a null bundle and a plain start.
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = view.getDrawingCache();
        Bundle bundle = bitmap == null ? null : makeThumbnailBundle(view, bitmap);
        Intent intent = new Intent();
        // The first item of the centered card's list identifies the card whose head is edited.
        intent.putExtra("card_id",centerCard.getList().get(0).getId());
        intent.setClass(this, EmotionHeadEditActivity.class);
        startActivityWithOptions(this, bundle, intent);
        view.setDrawingCacheEnabled(false);
    }

    /**
     * Same check and card id as openHeadEditWithTransition, but started without the thumbnail
     * animation; openCardEdit uses it on SmartBar devices.
     */
    public void openHeadEdit()
    {
        EmotionCardStackView centerCard = (EmotionCardStackView) sceneViewPager.getCenterChild();
        if(centerCard==null
                ||centerCard.getList()==null
                ||centerCard.getList().size()==0)
        {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("card_id",centerCard.getList().get(0).getId());
        intent.setClass(this, EmotionHeadEditActivity.class);
        startActivity(intent);
    }

	private void initViews() {
        pagerLayout = (RelativeLayout)findViewById(R.id.pager_layout);
		sceneViewPager = (EmotionCardStackListView) findViewById(R.id.sence_view_pager);
        sceneViewPager.setOnScrollListener(this);
        pageIndicator=(EmotionPageIndicator) findViewById(R.id.indicator);
        pageIndicator.setOnScrollListener(this);
        bottomBar =(RelativeLayout) findViewById(R.id.bottom_bar);
		searchCircle = (ImageView) findViewById(R.id.search_circle);
		searchImg = (ImageView) findViewById(R.id.search_img);
        searchUpdateRemind = (ImageView) findViewById(R.id.search_update_remind);
		settingCircle=(ImageView) findViewById(R.id.setting_circle);
		settingImg=(ImageView) findViewById(R.id.setting_img);
		settingUpdateRemind=(ImageView) findViewById(R.id.setting_update_remind);
        backButton=(ImageView)findViewById(R.id.emotion_sence_back);
		progressBar=(ProgressBar)findViewById(R.id.scene_progressbar);

        bigProgressLayout=(RelativeLayout) findViewById(R.id.emotion_big_progress_layout);
        // Taps on the overlay reach onClick, which hides it.
        bigProgressLayout.setOnClickListener(this);
        headEditImg = (ImageView) findViewById(R.id.head_edit_img);
        headEditCircle = (ImageView) findViewById(R.id.head_edit_circle);
        backButton.setOnClickListener(new SceneBackClickListener(this));
		EmotionUtils.playPulseAnimation(searchCircle, searchImg);
		EmotionUtils.playPulseAnimation(settingCircle, settingImg);
        EmotionUtils.playPulseAnimation(headEditCircle, headEditImg);
        // One loader is shared by the adapter and by the refreshes, which move its images to the
        // soft cache before redrawing.
        imageLoader = new ImageLoader(this,null);
		sceneAdapter = new SceneAdapter(this,imageLoader);
		// The adapter and indicator hold this same list reference; after loadScenes replaces it,
		// MSG_REFRESH_SCENES hands them the new one.
		sceneAdapter.setScenes(sceneList);
		sceneViewPager.setAdapter(sceneAdapter);
        pageIndicator.setList(sceneList);
		searchImg.setOnClickListener(new SceneSearchClickListener(this));
		settingImg.setOnClickListener(new SceneSettingClickListener(this));
        headEditImg.setOnClickListener(new SceneHeadEditClickListener(this));
        // Push launches (push_type 1) show the full-screen overlay instead of the small progress
        // bar. Either one is hidden by MSG_HIDE_PROGRESS.
        if(pushType==1)
        {
            bigProgressLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
        else
        {
            bigProgressLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        // Only the guide image differs with a SmartBar; showNewbieGuide decides whether to show it
        // at all.
        if (SmartBarUtils.hasSmartBar()) {
            showNewbieGuide(pagerLayout, "newbieGuideSelectView", R.drawable.newbie_guide_mx);
        } else {
            showNewbieGuide(pagerLayout, "newbieGuideSelectView", R.drawable.newbie_guide_1);
        }

        SmartBarUtils.toggleSmartBarVisibility(bottomBar);
	}

	public void refreshSearchRemind() {
        // Only the string "1" shows the badge; null or any other value hides it.
        String searchRemind = EmotionPreferences.getInstance(appContext).getUpdateRemindSearch();
        if ("1".equals(searchRemind)) {
            searchUpdateRemind.setVisibility(View.VISIBLE);
        } else {
            searchUpdateRemind.setVisibility(View.GONE);
        }
	}

	public void refreshSettingRemind() {
        String remindReplace = EmotionPreferences.getInstance(appContext).getUpdateRemindMiaowu();
        // The badge shows only while the font file under external storage is missing and the
        // stored remind value is not "0"; for example a missing font with a null value shows it,
        // and an existing font hides it whatever the value.
        fontPath=EmotionUtils.getExternalStoragePath()+EmotionContract.FONT_PATH;
        File font=new File(fontPath);
        if(font.exists() ||"0".equals(remindReplace))
        {
        	settingUpdateRemind.setVisibility(View.GONE);
        }
        else
        {
        	settingUpdateRemind.setVisibility(View.VISIBLE);
        }
	}

    public void openSearch()
    {
        EmotionUtils.playScaleAnimation(searchCircle);
        StatisticsData.reportEvent(this, "BrowseToSearch", 1);
        // The badge is hidden and "0" stored, so refreshSearchRemind keeps it hidden until "1" is
        // stored again.
        searchUpdateRemind.setVisibility(View.GONE);
        EmotionPreferences.getInstance(this).setUpdateRemindSearch("0");
        Intent intent = new Intent();
        intent.setClass(this, EmotionSearchActivity.class);
        startActivityForResult(intent,0);
    }

    public void openSettings()
    {
        EmotionUtils.playScaleAnimation(settingCircle);
        Intent intent = new Intent();
        intent.setClass(this, EmotionSetActivity.class);
        startActivity(intent);
    }

    public void onHeadEditClicked()
    {
        EmotionUtils.playScaleAnimation(headEditCircle);
        openHeadEditWithTransition(headEditImg);
    }

    final void reportSmileBrowse() {
        StatisticsData.reportEvent(this, "BrowseToSmile", 1);
    }

    private void setBackFace(int mood){
        if(mood == MOOD_HAPPY){
            backButton.setImageResource(R.drawable.emotion_back_face_happy);
        } else if(mood == MOOD_NORMAL){
            backButton.setImageResource(R.drawable.emotion_back_face_normal);
        } else if(mood == MOOD_SAD){
            backButton.setImageResource(R.drawable.emotion_back_face_sad);
        }
    }

    private void initPush() {
        appContext = this;

        PushAgent pushAgent = PushAgent.getInstance(appContext);
        // Enabled and told of the app start on each create of this activity.
        pushAgent.enable();
        pushAgent.onAppStart();

        Log.d(LOG_TAG, "EmotionActivity device_token = " + UmengRegistrar.getRegistrationId(appContext));
    }

    /**
     * Replaces the list reference. The adapter and indicator keep the old list until they are
     * handed the new one, for example by MSG_REFRESH_SCENES.
     */
    private void loadScenes() {//传入心情参数
        // The cache is dropped so that the scenes are read afresh from the database, which an
        // online refresh may have changed.
        ((EmotionApplication) getApplication()).dataModel.clearSceneMap();
        sceneList=((EmotionApplication) getApplication()).dataModel.getScenes(moodType);
    }

	@Override
	protected void onStart() {
		super.onStart();
	}

    @Override
    protected void onPause() {
        Log.i(LOG_TAG,"EmotionActivity on onPause() ");
        super.onPause();
        // Page tracking ends here and starts in onResume, pairing up for each visible period.
        ShareHelper.trackPageEnd(this.getClass().getName(), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked on resume, so a font file that appeared while another screen was open hides
        // the badge.
        refreshSettingRemind();
        ShareHelper.trackPageStart(this.getClass().getName(), this);
        Log.i(LOG_TAG,"EmotionActivity on onResume() ");
    }

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void finish() {
		super.finish();
		// Must follow super.finish to replace the default exit animation.
		overridePendingTransition(R.anim.keep, R.anim.app_from_full_screen_exit);
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the newbie guide, then the big progress overlay; only with neither
        // showing does it report the browse event and finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(guideLayout!=null)
            {
                dismissNewbieGuide(pagerLayout, "newbieGuideSelectView");
                return true;
            }
            else if(bigProgressLayout.getVisibility()==View.VISIBLE)
            {
                bigProgressLayout.setVisibility(View.GONE);
                return true;
            }
            reportSmileBrowse();//统计
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    public void openCardEdit(View view, EmotionItem card) {
        EmotionApplication context = (EmotionApplication)getApplicationContext();
        // Unless classes is 2, a card opens only once a head config exists; otherwise the user is
        // sent towards head edit, straight to it with a SmartBar or by shaking the head buttons
        // without one.
        if (2 != card.getClasses() && context.dataModel.getHeadConfigs().isEmpty()) {
            if (SmartBarUtils.hasSmartBar()) {
                openHeadEdit();
            } else {
                shakeHeadViews();
            }
            return;
        }

        // Same drawing cache handling as openHeadEditWithTransition: a null bitmap or null bundle
        // means a plain start.
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = view.getDrawingCache();
        Bundle bundle = bitmap == null ? null : makeThumbnailBundle(view, bitmap);
        Intent intent = new Intent(this, EmotionCardEditAcivity.class);
        intent.putExtra("card_id", card.getId());
        intent.putExtra("attribute","1");
        startActivityWithOptions(this, bundle, intent);
        view.setDrawingCacheEnabled(false);
    }

    private void startActivityWithOptions(Context context, Bundle options, Intent intent) {
        // With options, the two-argument startActivity is found and called by reflection and any
        // exception is printed; without options the plain overload is used.
        if (options != null) {
            try {
                Class<?> cls = Class.forName("android.content.Context");
                Method method = cls.getMethod("startActivity", Intent.class, Bundle.class);
                method.invoke(context, intent, options);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            context.startActivity(intent);
        }
    }

    private Bundle makeThumbnailBundle(View view, Bitmap bitmap) {
        Bundle options = null;
        try {
            // ActivityOptions is reached by reflection, so its absence or any failed call only
            // yields null, and the caller then starts without the animation.
            Class<?> cls = Class.forName("android.app.ActivityOptions");
            Method method = cls.getMethod("makeThumbnailScaleUpAnimation", View.class, Bitmap.class, int.class, int.class);
            // The factory is static, so the receiver passed is ignored; offsets 0,0 start the
            // scale-up at the view's top-left corner.
            Object activityOptions = method.invoke(cls, view, bitmap, 0, 0);
            method = cls.getMethod("toBundle");
            options = (Bundle) method.invoke(activityOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return options;
    }

    @Override
    public void onDestroy() {
        // Releases the head producer and the receiver registered in onCreate.
        HeadProducer.getInstance(this).recycle();
        if (dataReceiver != null) {
            this.unregisterReceiver(dataReceiver);
        }
        super.onDestroy();
    }

    /**
     * Redraws the current scenes without replacing sceneList, for changes that alter rendered
     * images but not the list; does nothing while sceneAdapter is null.
     */
    public void refreshScenes() {
        if (sceneAdapter != null) {
            sceneViewPager.reset();
            imageLoader.moveAllToSoftCache();
            sceneAdapter.notifyDataSetChanged();
        }
    }

    /**
     * While the stored resource protocol version differs from the resource value, the refresh
     * starts with the QCard and expression upgrade, which then goes on to updateEmotionData.
     */
    private void updateDataFromInternet(Context context) {
        Log.v(LOG_TAG, "EmotionSceneActivity updateDataFromInternet");
        // Example: a stored value of 0 against a resource value of 3 takes the upgrade path; equal
        // values go straight to updateEmotionData.
        int currentResourceProtocolVersion = getResources().getInteger(R.integer.resource_protocol_version);
        if (EmotionPreferences.getInstance(context).getResourceProtocolVersion() != currentResourceProtocolVersion) {
            updateQCardData(context);
        } else {
            updateEmotionData(context);
        }
    }

    private void updateQCardData(Context context) {
        Log.v(LOG_TAG, "EmotionSceneActivity updateQCardData");

        // The app version code is sent as the protocol, together with the design size from
        // ScreenUtils, which is initialised from the context first.
        int protocol = EmotionUtils.getVersionCode(context);
        ScreenUtils.initFromContext(context);
        ScreenUtils.updateDesignSize();
        int designWidth = ScreenUtils.designWidth;
        int designHeight = ScreenUtils.designHeight;
        long time = EmotionPreferences.getInstance(context).getRankTimestamp();
        // handleResult treats result type 12 as this request's outcome; SceneHandler has no case
        // for MSG_QCARD_LIST.
        DownloadManager.getInstance(context).getQCardList(this, messageHandler.obtainMessage(MSG_QCARD_LIST),
                protocol, time, designWidth, designHeight, 12);
    }

    private void updateExpressionData(Context context) {
        Log.v(LOG_TAG, "EmotionSceneActivity updateExpressionData");

        int protocol = EmotionUtils.getVersionCode(context);
        ScreenUtils.initFromContext(context);
        ScreenUtils.updateDesignSize();
        long time = EmotionPreferences.getInstance(context).getRankTimestamp();
        // handleResult treats result type 13 as this request's outcome; SceneHandler has no case
        // for MSG_EXPRESSION_LIST.
        DownloadManager.getInstance(context).getCeList(this, messageHandler.obtainMessage(MSG_EXPRESSION_LIST),
                protocol, time, 13);
    }


    private void updateEmotionData(Context context) {
        Log.v(LOG_TAG, "EmotionSceneActivity updateEmotionData");

        int protocol = EmotionUtils.getVersionCode(context);
        ScreenUtils.initFromContext(context);
        ScreenUtils.updateDesignSize();
        int designWidth = ScreenUtils.designWidth;
        int designHeight = ScreenUtils.designHeight;
        long time = EmotionPreferences.getInstance(context).getRankTimestamp();
        Log.d("GNDownLoadMgr", "updateEmotionData time:" + time);
        // SceneHandler answers MSG_REQUEST_RES by calling updateEmotionRank, which chains the rank
        // request after the resource list.
        DownloadManager.getInstance(context).getResList(this, messageHandler.obtainMessage(MSG_REQUEST_RES),
                protocol, time, designWidth, designHeight, 10, DEFAULT_MOOD_TYPES);
    }

    final void updateEmotionRank() {
        Log.v(LOG_TAG, "EmotionSceneActivity updateEmotionRank");

        int lastRankProtocolVersion = EmotionPreferences.getInstance(this).getRankProtocolVersion();

        // A stored rank version of 0 first resets the resource timestamp to 0; any other value
        // requests with the stored timestamps as they are.
        switch (lastRankProtocolVersion) {
            case 0:
                resetRankVersion();
                requestEmotionRank();
                break;
            default:
                requestEmotionRank();
                break;
        }
    }

    private void resetRankVersion() {
        EmotionPreferences.getInstance(this).setTimestamp(0L);
    }

    private void requestEmotionRank() {
        int versionCode = EmotionUtils.getVersionCode(this);
        long resourceTimestamp = EmotionPreferences.getInstance(this).getTimestamp();
        long rankTimestamp = EmotionPreferences.getInstance(this).getRankTimestamp();
        // No message is passed here; handleResult reads result type 11 as the rank outcome.
        DownloadManager.getInstance(this).getRankList(
                this, versionCode, resourceTimestamp,
                rankTimestamp, 11, DEFAULT_MOOD_TYPES);
    }

    /**
     * Results arrive on a download worker thread, so they are handed to the main thread through
     * messageHandler, where handleResult runs.
     */
    @Override
    public void onResult(final Object result)
    {
        messageHandler.obtainMessage(MSG_RESULT, result).sendToTarget();
    }

    /**
     * Every result ends with MSG_REFRESH_SEARCH_REMIND. A null result still hides progress so the
     * spinner never stays up.
     */
    final void handleResult(Object result)
    {
        // The result must be a DownloadManager.Result or null; any other type fails this cast.
        DownloadManager.Result notifyObject=(DownloadManager.Result)result;
        if (notifyObject == null)
        {
            messageHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
            // Still runs on a null result, so a push launch scrolls within the list already
            // loaded.
            scrollToSceneByName();
            messageHandler.sendEmptyMessage(MSG_REFRESH_SEARCH_REMIND);
            return;
        }
        Log.v(LOG_TAG, "notifyDataChanged notifyObject.mType:" + notifyObject.type);
        Log.v(LOG_TAG, "notifyDataChanged notifyObject.mNotifySuccess:" + notifyObject.success);
        // Upgrade chain: QCard success (12) stores QCARD_PROTOCOL_VERSION and requests
        // expressions; expression success (13) stores the resource version and requests the
        // resource list, whose message leads on to the rank request.
        if(notifyObject.type==12
                &&notifyObject.success)
        {
            handleQCardRequest();
        }

        if(notifyObject.type==13
                &&notifyObject.success)
        {
            handleExpressionRequest();
        }

        // A failed upgrade step goes on with the normal refresh, whose rank result hides the
        // progress; the stored version is kept, so the upgrade is tried again on the next start.
        if((notifyObject.type==12||notifyObject.type==13)
                &&!notifyObject.success)
        {
            updateEmotionData(this);
        }

        // Only the rank result (11) hides the progress, after reloading and redrawing the scenes
        // when it succeeded.
        if(notifyObject.type==11)
        {

            Log.v(LOG_TAG, "notify rank notifyObject.mNotifySuccess:" + notifyObject.success);
            if(notifyObject.success)
            {
                Log.v(LOG_TAG, "notify rank update");
                int currentRankProtocolVersion = getResources().getInteger(R.integer.rank_protocol_version);
                // A non-zero stored value stops later updateEmotionRank calls from resetting the
                // resource timestamp.
                EmotionPreferences.getInstance(this).setRankProtocolVersion(currentRankProtocolVersion);
                // Reload before MSG_REFRESH_SCENES and the scroll, so the scroll index refers to the
                // new list. loadScenes drops the cached scenes itself, so the new ranks are read.
                loadScenes();
                messageHandler.sendEmptyMessage(MSG_REFRESH_SCENES);
                scrollToSceneByName();
            }
            // Sent whether the rank request succeeded or not.
            messageHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
        }
        messageHandler.sendEmptyMessage(MSG_REFRESH_SEARCH_REMIND);
    }

    private void scrollToSceneByName()
    {
        // Only push launches scroll; the first scene whose name equals the scene_name extra is
        // chosen, and with no match, or no extra, nothing is queued. Example: names A, B, C with
        // extra B queue position 1.
        if(pushType==1)
        {
            String sceneName=getIntent().getStringExtra("scene_name");
            int size=sceneList.size();
            int i=0;
            for(;i<size;i++)
            {
                EmotionScene scene=sceneList.get(i);
                if(scene.getName().equals(sceneName))
                {
                    break;
                }
            }
            if(i!=size)
            {
                Message msg=new Message();
                msg.what=MSG_SCROLL_TO_POSITION;
                // arg1 carries the index; SceneHandler scrolls both pager and indicator to it.
                msg.arg1=i;
                // The 100ms delay puts the scroll behind the MSG_REFRESH_SCENES already queued, so
                // the pager has the new list.
                messageHandler.sendMessageDelayed(msg,100);
            }
            return;
        }
    }

    @Override
    public void onScrollStart()
    {
        // Counts each horizontal slide for the statistics.
        StatisticsData.horizontalSlideCount++;
        Log.d("test", "onScrollEnd setIsScrollingState(true)");
        // The pager keeps this scrolling state until onScrollEnd clears it.
        sceneViewPager.setIsScrollingState(true);
    }

    @Override
    public void onProgress(float move) {
        // Pager and indicator both report to this activity, and each move is passed to both so
        // they stay in step whichever of them started it.
        if(sceneViewPager!=null) {
            sceneViewPager.scrollMoving(move);
        }
        if(pageIndicator!=null)
        {
            pageIndicator.scrollMoving(move);
        }
    }

    @Override
    public void onScrollEnd()
    {
        Log.d("test", "onScrollEnd setIsScrollingState(false)");
        sceneViewPager.setIsScrollingState(false);

    }

    void showNewbieGuide(ViewGroup parentView, String flag, int resid)
    {
        if(EmotionPreferences.getInstance(this)!=null)
        {
            int guideVersion =getResources().getInteger(R.integer.scene_show_guide_version);
            // Shown only while the resource guide version differs from the stored one;
            // SceneGuideClickListener stores it when the guide is tapped.
            if(guideVersion!=EmotionPreferences.getInstance(this).getSceneGuideVersion())
            {
                // Any earlier guide is detached first, so the parent holds at most one guide
                // overlay.
                parentView.removeView(guideLayout);
                guideLayout = null;
                guideLayout = new FrameLayout(this);
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                guideLayout.setLayoutParams(param);
                parentView.addView(guideLayout);
                guideLayout.setBackgroundResource(resid);
                guideLayout.setOnClickListener(new SceneGuideClickListener(this,guideVersion,parentView));
            }
        }
    }

    void dismissNewbieGuide(ViewGroup parentView, String flag)
    {
        // Used by the back key: clears the stored flag and detaches the overlay, leaving
        // guideLayout null.
        EmotionPreferences sp = EmotionPreferences.getInstance(this);
        if (sp != null) {
            sp.clearFlag(flag);
        }

        parentView.removeView(guideLayout);
        guideLayout = null;
    }

    @Override
    public void onClick(View view)
    {
        // Only the big progress overlay registers this listener; a tap hides it, as back does.
        switch (view.getId()) {
            case R.id.emotion_big_progress_layout:
                bigProgressLayout.setVisibility(View.GONE);
                break;
           default:
                break;
        }
    }

    @Override
    public void onHeadChanged()
    {
        // A head change alters rendered images but not the scene list, so a redraw is enough.
        refreshScenes();
    }

    @Override
    public void onCardExpressionChanged(int cardType, int expressionType) {
        refreshScenes();
    }

    @Override
    public void onCardTextChanged(int cardType, String text)
    {
        // Every item whose id equals cardType is updated, in each scene it appears in;
        // MSG_REFRESH_SCENES is sent once, and only if something matched.
        boolean textChanged=false;
        for(int i=0;i<sceneList.size();i++)
        {
            EmotionScene scene = sceneList.get(i);
            ArrayList<EmotionItem> arrayList = scene.items;
            for(int j=0;j<arrayList.size();j++)
            {
                EmotionItem item = arrayList.get(j);
                if(item.getId()==cardType)
                {
                    item.getDetail().setText(text);
                    textChanged=true;
                }
            }
        }
        if(textChanged)
        {
            messageHandler.sendEmptyMessage(MSG_REFRESH_SCENES);
        }
    }

    private void handleQCardRequest() {
        Log.v(LOG_TAG, "EmotionSceneActivity handleQCardRequest");
        EmotionPreferences.getInstance(this).setResourceProtocolVersion(QCARD_PROTOCOL_VERSION);
        updateExpressionData(this);
    }

    private void handleExpressionRequest() {
        Log.v(LOG_TAG, "EmotionSceneActivity handleExpressionRequest");
        int currentResourceProtocolVersion = getResources().getInteger(R.integer.resource_protocol_version);
        EmotionPreferences.getInstance(this).setResourceProtocolVersion(currentResourceProtocolVersion);
        updateEmotionData(this);
    }
}
