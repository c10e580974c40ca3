/*
 * Builds and runs the main smiley screen. On creation it assembles the whole view tree in code:
 * the mood text, the smiley view and the hello text, plus a newbie-guide overlay and a
 * version-intro overlay when their preferences call for them. Each resume replays the smiley
 * animation, and each pause hides the root. The smiley view reports touches through
 * onMoodSelected, which passes the mood number to a handler, and through onMoodReleased, which
 * opens the scene screen for that mood, with repeated launches held back by a static last-start
 * time. A mood push (push_type 1) is forwarded to the scene screen once, on the first resume.
 */
package com.pritevik.emotion;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritevik.emotion.download.DownloadManager;
import com.pritevik.emotion.data.EmotionPreferences;
import com.pritevik.emotion.sceneaccess.EmotionInteractive;
import com.pritevik.emotion.statistics.StatisticsData;
import com.pritevik.emotion.scene.EmotionSceneActivity;
import com.pritevik.emotion.settings.EmotionSetActivity;
import com.pritevik.emotion.util.EmotionUtils;
import com.pritevik.emotion.util.ScreenUtils;
import com.pritevik.emotion.util.ShareHelper;
import com.pritevik.emotion.view.EmotionSmileyView;
import com.pritevik.emotion.widget.HorizontalScrollLayout;
import com.umeng.update.UmengUpdateAgent;

import java.util.Random;

/**
 * 表情主界面Activity，继承于Activity
 */
public class EmotionSmileyActivity extends Activity implements DownloadManager.ResultListener,
        EmotionSmileyView.ActionUpListener {
    private static final String TAG = "EmotionSmileyActivity";
    /**
     * Offsets in dp below the quarter-height line of the screen: the hello text slides from 69 dp
     * down to 105 dp, and the mood text is placed at the 105 dp end.
     */
    private static final int TRANSLATE_START_DP = 69;
    private static final int TRANSLATE_END_DP = 105;
    /** The key code back event. */
    private static final int KEYCODE_BACK = KeyEvent.KEYCODE_BACK;

    public static final String ACTION = "com.pritevik.emotion.service.ACTION";
    public static final String ACTION_FINISH = "com.pritevik.emotion.service.ACTION.FINISH";
    public static final String UPDATE_EXTRA = "update";
    /** Root layout of the smiley screen, set by createFloatView; listeners reach it statically. */
    static RelativeLayout floatLayout;
    private static final int PUSH_TYPE_NONE = 2;
    private static final int NO_PUSH = -1;// 无法推送标志
    /**
     * Read from the launching intent in onCreate and stays NO_PUSH when there is no push_type
     * extra. onResume sets it back to NO_PUSH after forwarding, so a push opens the scene screen
     * only once.
     */
    private int pushType;

    // 避免重复启动场景页
    private static long lastStartTime = -1;

    /**
     * Mood numbers used by pickRandomMood's switch; only 0, 1 and 2 have word arrays, and 3, 4 or
     * any other value give an empty string.
     */
    private static final int MOOD_HAPPY = 0;
    private static final int MOOD_NORMAL = 1;
    private static final int MOOD_SAD = 2;
    private static final int MOOD_EXTRA = 3;
    private static final int MOOD_OTHER = 4;

    /**
     * Durations in milliseconds: SHORT for the hello slide, FAST for the mood text fade-in, and
     * LONG for the intro and logo-mask fades.
     */
    private static final int ANIM_DURATION_SHORT = 300;
    private static final int ANIM_DURATION_FAST = 100;
	private static final int ANIM_DURATION_LONG = 500;
    private static final int ANIM_DURATION_MEDIUM = 500;
    /**
     * View定义：笑脸view helloText:hello textview
     * mEmotionMoodText:watching、yes、surprise等心情词显示text
     */
    private EmotionSmileyView smileyView;
    private TextView helloText;
    TextView mEmotionMoodText;
    /**
     * onMoodSelected sends each mood number to this handler as the message's what value.
     */
    private Handler mHandler = new SmileyHandler(this);

    /**
     * Null unless addNewbieGuide added the guide, and set back to null by removeNewbieGuide;
     * handleBackKey uses this to tell whether the guide is up.
     */
    FrameLayout newbieGuideView;
    private int[] introImages = { R.drawable.new_version_intro };
    /**
     * Placeholder until readIntroVersion replaces it with the R.integer.app_intro resource value.
     */
    private int introVersion = 1;
    FrameLayout introLayout;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pushType = getIntent().getIntExtra("push_type", NO_PUSH);
        Log.d(TAG, "onCreate -> mPushType = " + pushType);
        // Must run before handleStartIntent, because building the view calls showAppIntro, which
        // compares introVersion with the stored key.
        readIntroVersion();

        // Must come before the views are built: createFloatView reads
        // ScreenUtils.getScreenHeight() with no context to place the mood text.
        ScreenUtils.initFromContext(this);
        handleStartIntent(getIntent());
        checkUpdate();
    }

    // 获取介绍页版本
    private void readIntroVersion() {
        introVersion = getResources().getInteger(R.integer.app_intro);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ShareHelper.trackPageStart(getClass().getName(), this);
        StatisticsData.reportEvent(this, "Smile", 1);

        // onPause set the root to GONE, so it is made visible again here, and the smiley entry
        // animation is replayed on every resume.
        floatLayout.setVisibility(View.VISIBLE);
        startShowAnimation();
        Intent intent = getIntent();
        switch (pushType) {
        // A mood push carries mood_id as a string. It is parsed into the scene's int mood_type,
        // and scene_name and the push type are copied across. This reads the intent that started
        // the activity.
        case 1:
            Intent sceneIntent = new Intent(this, EmotionSceneActivity.class);
            int moodType = Integer.parseInt(intent
                    .getStringExtra("mood_id"));
            sceneIntent.putExtra("push_type", pushType);
            sceneIntent.putExtra("mood_type", moodType);
            sceneIntent.putExtra("scene_name",
                    intent.getStringExtra("scene_name"));
            startSceneActivity(sceneIntent);
            pushType = NO_PUSH;
            break;
        default:
            break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ShareHelper.trackPageEnd(getClass().getName(), this);

        Log.i(TAG, "EmotionService destroyLockView --- destoryLockView mFloatLayout:"
                        + floatLayout);
        // 隐藏时,mood_text清零
        mEmotionMoodText.setText("");
        // The mood text is cleared first so that no stale mood word shows when the screen comes
        // back in onResume.
        floatLayout.setVisibility(View.GONE);
    }

    private void handleStartIntent(Intent intent) {
        ContentResolver resolver = getContentResolver();
        // The content provider table is probed before the view is built.
        EmotionInteractive.getInstance(this).probeTable(resolver);
        Log.i(TAG, "EmotionService onStartCommand showLockView!!!");
        showLockView();

    }

    public void showLockView() {
        showView();
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "EmotionService onDestory");
        super.onDestroy();
    }

    /**
     * 生成float view
     */
    public void showView() {
        createFloatView();
    }

    /**
     * 生成表情主界面
     */
    private void createFloatView() {
        // The layout is inflated without a parent, and setContentView then gives it its layout
        // params. The static field always holds the layout of the most recently created instance.
        floatLayout = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.emotion_smiley, null);
        setContentView(floatLayout);// 在Activity上显示
        floatLayout.setBackgroundColor(getResources().getColor(
                R.color.emition_main_view_back_color));

        // mood text
        mEmotionMoodText = new TextView(getApplication());
        mEmotionMoodText.setTextColor(getResources().getColor(
                R.color.emotion_simle_mood_color));
        mEmotionMoodText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.emotion_mood_size));
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Puts the mood text at a quarter of the screen height plus 105 dp, which is where
        // showHelloText's slide ends. On a 1920 px high screen this is 480 px plus the pixel size
        // of 105 dp.
        lp1.topMargin = ScreenUtils.getScreenHeight()/4 + ScreenUtils.dpToPx(TRANSLATE_END_DP, this);
        lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        floatLayout.addView(mEmotionMoodText, lp1);

        smileyView = new EmotionSmileyView(getApplication());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Children added later draw on top, so the smiley view covers the mood text, and the guide
        // and intro overlays added afterwards cover everything else.
        floatLayout.addView(smileyView, lp);
        // 设置MotionDown,MotionUp等动作监听事件
        smileyView.setOnTouchActionUpListener(this);

        helloText = new TextView(getApplication());
        helloText.setTextColor(getResources().getColor(
                R.color.emotion_simle_mood_color));
        helloText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                .getDimensionPixelSize(R.dimen.emotion_mood_size));
        helloText.setGravity(Gravity.CENTER_HORIZONTAL);
        // The width is fixed to emotion_mood_hello and there are no position rules, so the view
        // sits at the top-left corner. Only showHelloText's absolute translation places it, and
        // that translation centres it using the same width.
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(getResources()
                .getDimensionPixelSize(R.dimen.emotion_mood_hello),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        floatLayout.addView(helloText, lp2);

        // 首次显示新手教程页
        addNewbieGuide(floatLayout);
        // 更新日志介绍页
        showAppIntro(floatLayout);
        // 添加keylistener
        floatLayout.setOnKeyListener(new SmileyKeyListener(this));
        Log.i(TAG, "EmotionService createFloatView finish");
    }

    public FrameLayout getNewbieGuideView() {
        return newbieGuideView;
    }

    /**
     * 如果是首次新增新手教程
     * 
     * @param floatLayout
     *            .
     */
    private void addNewbieGuide(ViewGroup floatLayout) {
        // 新手引导
        EmotionPreferences emotionPreferences = EmotionPreferences.getInstance(getBaseContext());
        // The guide shows while the newbieGuideView flag is enabled; removeNewbieGuide clears the
        // flag, so the guide keeps appearing until it is dismissed once.
        if (emotionPreferences != null
                && emotionPreferences.isFlagEnabled("newbieGuideEmotionView")) {
            newbieGuideView = new FrameLayout(getApplication());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            newbieGuideView.setLayoutParams(lp);
            newbieGuideView.setBackgroundResource(R.drawable.newbie_guide_0);
            newbieGuideView.setOnClickListener(new NewbieGuideClickListener(
                    this));
            floatLayout.addView(newbieGuideView);
        }
    }

    /**
     * 移除新手引导，包括图片，和preferences里面置状态false
     */
    public void removeNewbieGuide() {
        if (floatLayout != null) {
            // Both the view and the flag are dropped, so the guide neither stays on screen nor
            // appears on the next creation.
            floatLayout.removeView(newbieGuideView);
            newbieGuideView = null;

            EmotionPreferences emotionPreferences = EmotionPreferences
              	.getInstance(this.getBaseContext());
            if (emotionPreferences != null) {
                emotionPreferences
                        .clearFlag("newbieGuideEmotionView");
            }

        }

    }

    /**
     * 显示app更新时的引导
     * 
     * @param floatLayout
     *            .
     */
    private void showAppIntro(ViewGroup floatLayout) {
        EmotionPreferences emotionPreferences = EmotionPreferences
                .getInstance(this.getBaseContext());
        if (emotionPreferences != null) {
            int curKeyVersion = emotionPreferences.getVersionIntroKey();
            // The intro is added while the resource version is newer than the stored key. Only
            // hideIntro raises the key, so the intro reappears on every creation until its start
            // button is pressed. In the else branch the key is set to the current version; for
            // example, a stored 2 with a resource 1 becomes 1.
            if (introVersion > curKeyVersion) {
                // 加引导图片
                addIntroPages(floatLayout, introVersion);
                // 第一次进入先显示logo页，已经显示过则不再显示
                if (emotionPreferences.isLogoShown() != true) {
                    // 加渐隐的幕布
                    addFadeMask(floatLayout, emotionPreferences);
                    emotionPreferences.setLogoShown(true);
                }
            } else {
                emotionPreferences.setVersionIntroKey(introVersion);
            }
        }

    }

    /**
     * 添加版本介绍页及其监听器
     */
    private void addIntroPages(ViewGroup floatLayout, int introVersion) {
        introLayout = (FrameLayout) LayoutInflater.from(getApplication())
                .inflate(R.layout.version_intro_layout, null);
        View startBtn = introLayout.findViewById(R.id.btn_start_use);
        startBtn.setOnClickListener(new SmileyButtonClickListener(this));
        HorizontalScrollLayout appIntroViewPager = (HorizontalScrollLayout) introLayout
                .findViewById(R.id.appIntroViewPager);
        LinearLayout indicatorGroup = (LinearLayout) introLayout
                .findViewById(R.id.indicatorViewGroup);
        // Any indicators that come with the inflated layout are removed, so the group holds
        // exactly one view per intro page.
        indicatorGroup.removeAllViews();
        int introViewCount = appIntroViewPager.getChildCount();

        // Each intro page gets one indicator, and only the first is highlighted at the start. The
        // equal weight of 1 shares the group's width evenly: with three pages, each takes a third.
        for (int i = 0; i < introViewCount; i++) {
            View indicatorView = new View(getApplication());
            // init indicator bg
            if (i == 0) {
                indicatorView
                        .setBackgroundResource(R.color.version_intro_indicator_select_color);
            } else {
                indicatorView
                        .setBackgroundResource(R.color.version_intro_indicator_normal_color);
            }
            indicatorView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT, 1.0f));
            indicatorGroup.addView(indicatorView);

        }

        // The listener is given the indicator group, so page changes can update the highlight.
        appIntroViewPager.setOnViewChangeListener(new IndicatorPageListener(
                this, indicatorGroup));
        floatLayout.addView(introLayout);
    }

    /*
     * 幕布加一个渐变效果
     */
    private void addFadeMask(ViewGroup floatLayout, EmotionPreferences preferences) {
        final FrameLayout fadeMask = new FrameLayout(getApplication());
        fadeMask.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT));
        // The mask is clickable so that it takes the touches meant for the intro while it fades.
        fadeMask.setClickable(true);
        floatLayout.addView(fadeMask);
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setAnimationListener(new FadeMaskAnimationListener(this,
                floatLayout, fadeMask));
        // The mask fades from opaque to transparent over 500 ms, and fillAfter keeps it
        // transparent once the animation ends.
        animation.setFillAfter(true);
        animation.setDuration(ANIM_DURATION_LONG);
        fadeMask.startAnimation(animation);
    }

    /**
     * 显示笑脸的动画.
     */
    private void startShowAnimation() {
        // The show data must be initialised before the animation starts.
        smileyView.initShowData();
        smileyView.showAnimation();
    }

    /**
     * 这里的Y坐标的定义和其他的不一样了，直接设置成mEmotionMoodText的Y坐标
     * 
     * @param show
     *            .
     */
    void showHelloText(boolean show) {
        // The coordinates are absolute because the view sits at the origin. fromX centres the
        // fixed width: on a 1080 px wide screen with a 300 px hello width, fromX = 540 - 150 =
        // 390. The halving of the width is integer division.
        int centerx = ScreenUtils.getScreenWidth(getApplicationContext()) / 2;
        int centery = ScreenUtils.getScreenHeight(getApplicationContext()) / 4;
        float fromX = (centerx - getResources().getDimensionPixelSize(
                R.dimen.emotion_mood_hello) / 2);
        float toX = fromX;
        float fromY = centery + ScreenUtils.dpToPx(TRANSLATE_START_DP, this);
        float toY = centery + ScreenUtils.dpToPx(TRANSLATE_END_DP, this);
        TranslateAnimation translateAnimation = 
                new TranslateAnimation(Animation.ABSOLUTE, fromX, Animation.ABSOLUTE, 
                        toX, Animation.ABSOLUTE, fromY, Animation.ABSOLUTE, toY);
        translateAnimation.setDuration(ANIM_DURATION_SHORT);
        // When showing, the text is set and fillAfter holds it at the 105 dp end. When hiding, the
        // text is cleared and the view jumps back once the 300 ms slide ends.
        if (show) {
            helloText.setText(getResources().getString(
                    R.string.emotion_smilyview_hello));
            translateAnimation.setFillAfter(true);
        } else {
            helloText.setText("");
            translateAnimation.setFillAfter(false);
        }
        helloText.startAnimation(translateAnimation);
    }

    /**
     * 接口 EmotionSmileyView.ActionUpListener 的实现函数,松开时打开对应心情的场景页
     * 
     * @param type
     *            :心情类型.
     */
    @Override
    public void onMoodReleased(int type) {
        // 避免重复启动
        final long newStartTime = EmotionUtils.checkInterval(lastStartTime);
        if (newStartTime != -1) {
            lastStartTime = newStartTime;
            Log.v(TAG, "EmotionService startEmotionActivity");

            Intent intent = new Intent(this, EmotionSceneActivity.class);
            intent.putExtra("mood_type", type);
            startSceneActivity(intent);
        }
    }

    /**
     * Both the push path and the release path go through here, so both count as a SmileToBrowse
     * event.
     */
    private void startSceneActivity(Intent intent) {
        startActivity(intent);
        StatisticsData.reportEvent(this, "SmileToBrowse", 1);
    }

    /**
     * 接口 EmotionSmileyView.ActionUpListener 的实现函数,提供MotionDown,也就是要
     * Selected心情的接口
     * 
     * @param mood
     *            :心情参数0,1,2.
     */
    @Override
    public void onMoodSelected(int mood) {
        mHandler.sendEmptyMessage(mood);
    }

    /**
     * 显示心情txt，提示文字
     * 
     * @param what
     *            对应的心情状态.
     */
    final void showMoodText(int what) {
        String string = pickRandomMood(what);
        // An empty string (moods 3, 4 or unknown) leaves the text as it was, without animating.
        if (!"".equals(string)) {
            AlphaAnimation animationin = new AlphaAnimation(0, 1);
            animationin.setDuration(ANIM_DURATION_FAST);
            // The text fades in over 100 ms and fillAfter keeps it opaque.
            animationin.setFillAfter(true);

            mEmotionMoodText.setText(string);
            mEmotionMoodText.startAnimation(animationin);
        }

    }

    /**
     * 随机取对应心情的表情text
     * 
     * @param what
     *            对应的心情状态.
     * @return 心情文字，无对应心情时为空串.
     */
    private String pickRandomMood(int what) {
        // All three arrays are loaded, and a new Random created, on each call. Each array must
        // hold at least one entry, because nextInt rejects a bound of zero.
        final String[] happyMoodArray = getResources().getStringArray(
                R.array.smileView_happy);
        final String[] normalMoodArray = getResources().getStringArray(
                R.array.smileView_normal);
        final String[] sadMoodArray = getResources().getStringArray(
                R.array.smileView_sad);
        int idx;
        final Random r = new Random();
        String string = "";
        switch (what) {
        case MOOD_HAPPY:
            idx = r.nextInt(happyMoodArray.length);
            string = happyMoodArray[idx];
            break;
        case MOOD_NORMAL:
            idx = r.nextInt(normalMoodArray.length);
            string = normalMoodArray[idx];
            break;
        case MOOD_SAD:
            idx = r.nextInt(sadMoodArray.length);
            string = sadMoodArray[idx];
            break;
        case MOOD_OTHER:
            break;
        case MOOD_EXTRA:
            break;
        }
        return string;
    }

    @Override
    public void onResult(Object obj) {

    }

    // 点击开始使用
    final void hideIntro() {
        EmotionPreferences emotionPreferences = EmotionPreferences
                .getInstance(this.getBaseContext());
        if (emotionPreferences != null) {
            // Storing the current version makes showAppIntro and handleBackKey treat this intro as
            // seen. Clearing the logo flag lets the next intro version show the logo mask again.
            emotionPreferences.setVersionIntroKey(introVersion);
            emotionPreferences.setLogoShown(false);
        }
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setAnimationListener(new IntroFadeOutListener(this));
        animation.setFillAfter(true);
        animation.setDuration(ANIM_DURATION_LONG);
        // The intro fades out over 500 ms; what happens once the fade ends is left to
        // IntroFadeOutListener.
        introLayout.startAnimation(animation);

    }

    /*
     * KeyDown事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back is handled here only; other keys, such as volume, keep the default handling.
        if (keyCode == KEYCODE_BACK) {
            handleBackKey();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    private void handleBackKey() {
        boolean isAppIntroduceShowing = false;
        EmotionPreferences emotionPreferences = EmotionPreferences
                .getInstance(this.getBaseContext());
        if (emotionPreferences != null) {
            int curKeyVersion = emotionPreferences.getVersionIntroKey();
            // This is the same test showAppIntro uses, so it is true while the intro overlay is
            // still up.
            if (introVersion > curKeyVersion) {
                isAppIntroduceShowing = true;
            }
        }
        FrameLayout newbieGuideView = getNewbieGuideView();
        Log.v(TAG, "EmotionSmileyActivity dealWithOnLockScreen isAppIntroduceShowing:"
                        + isAppIntroduceShowing);
        // When the guide is up and the intro is not, back only removes the guide. When the intro
        // is up, back leaves the screen even if the guide is also present.
        if (newbieGuideView != null && !isAppIntroduceShowing) {
            removeNewbieGuide();
        } else {
            // With a font downloader present, the task is moved to the background and this
            // activity stays alive; otherwise the activity finishes.
            if(EmotionSetActivity.fontDownloader != null){
                moveTaskToBack(false);
            } else {
                finish();// 彻底退出
            }
            
        }
    }

    public void checkUpdate() {
        // 增量更新APK
        UmengUpdateAgent.setRichNotification(false);
        UmengUpdateAgent.setUpdateOnlyWifi(false);// 关闭仅wifi下更新
        UmengUpdateAgent.setUpdateListener(new UmengUpdateCallback(this));
        UmengUpdateAgent.update(this);

    }

}
