/*
 * Activity that edits and shares one emotion card, found by the "card_id" intent extra in the
 * application data model. onCreate loads the card, builds the card and head views, overlays a
 * code-built EditText at the position from the card detail, sets up the share buttons and the
 * expression picker, then draws the card through refreshCard. The background comes from a cached
 * retina file when one draws, otherwise from a thumbnail preview while the retina image is
 * requested with a handler message of what 0. The card, currentExpression, composerExpanded and
 * sharedImagePath are shared by the UI, share and save paths. Leaving the editor or tapping
 * outside the card saves and broadcasts any changed text and expression.
 */
package com.pritevik.emotion.cardedit;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pritevik.emotion.EmotionApplication;
import com.pritevik.emotion.R;
import com.pritevik.emotion.animation.ComposerButtonAnimation;
import com.pritevik.emotion.animation.InOutAnimationSet;
import com.pritevik.emotion.animation.ShrinkFadeOut;
import com.pritevik.emotion.animation.ZoomFadeIn;
import com.pritevik.emotion.animation.ZoomFadeOut;
import com.pritevik.emotion.cardedit.model.Expression;
import com.pritevik.emotion.cardedit.view.EmotionCardOfHeadView;
import com.pritevik.emotion.cardedit.view.EmotionCardView;
import com.pritevik.emotion.cardedit.view.EmotionCardeditBottomLayout;
import com.pritevik.emotion.data.EmotionPreferences;
import com.pritevik.emotion.db.expression.ExpressionDb;
import com.pritevik.emotion.data.db.EmotionInfoManager;
import com.pritevik.emotion.download.DownloadUtils;
import com.pritevik.emotion.download.DownloadManager.ResultListener;
import com.pritevik.emotion.model.EmotionItem;
import com.pritevik.emotion.model.ImageItem;
import com.pritevik.emotion.sceneaccess.EmotionInteractive;
import com.pritevik.emotion.statistics.StatisticKeys;
import com.pritevik.emotion.statistics.StatisticsData;
import com.pritevik.emotion.util.BitmapHelper;
import com.pritevik.emotion.util.EmotionUtils;
import com.pritevik.emotion.util.ScreenUtils;
import com.pritevik.emotion.util.ShareHelper;
import com.pritevik.emotion.util.StorageUtils;
import com.pritevik.emotion.util.ToastUtils;
import com.pritevik.emotion.view.InOutImageButton;
import com.pritevik.emotion.view.RefreshListener;
import com.pritevik.emotion.view.ViewActionListener;

import java.io.File;
import java.util.ArrayList;

/**
 * The activity listens to its own show-picker button, and initCardViews hands it to the picker,
 * card view and head view as their callback target, so their cell, head, outside-click and
 * load-failure events all return here.
 */
public class EmotionCardEditAcivity extends Activity implements
		OnClickListener ,EmotionCardeditBottomLayout.OnCellClickListener,ResultListener,
		ViewActionListener, RefreshListener {
	private static final String LOG_TAG = "EmotionCardEditAcivity";

	/**
	 * Marker inside stored card text; bindUserNameToText and saveTextIfChanged replace it with the
	 * latest set name or the nickname hint, and layoutEditText removes it.
	 */
	private static final String NAME_PLACEHOLDER = "{%n}";

    /**
     * Targets picked by shareCard; handleShareClick maps the four image buttons to types 0 to 3.
     */
    private static final int SHARE_TYPE_WECHAT = 0;
    private static final int SHARE_TYPE_MOMENTS = 1;
    private static final int SHARE_TYPE_WEIBO = 2;
    private static final int SHARE_TYPE_QQ = 3;

    /**
     * These types send cardText and the image path straight to ShareHelper, without ShareParams or
     * expression edit info.
     */
    private static final int SHARE_TYPE_WECHAT_TEXT = 4;
    private static final int SHARE_TYPE_MOMENTS_TEXT = 5;
    private static final int SHARE_TYPE_WEIBO_TEXT = 6;

    /**
     * The button ids are held in constants so they can serve as case labels in handleShareClick.
     */
    private static final int SHARE_WEIXIN_BUTTON_ID = R.id.emotion_share_weixin_button;
    private static final int SHARE_FRIEND_BUTTON_ID = R.id.emotion_share_friend_button;
    private static final int SHARE_BLOG_BUTTON_ID = R.id.emotion_share_blog_button;
    private static final int SHARE_QQ_ZONE_BUTTON_ID = R.id.emotion_share_qq_zone;
    private static final int SHARE_WALLPAPER_BUTTON_ID = R.id.emotion_share_wallpaper_button;

    /**
     * Passed as the count argument of StatisticsData.reportEvent.
     */
    private static final int SHARE_MODE_NONE = 0;
    private static final int SHARE_MODE_ONE = 1;
    private static final int SHARE_MODE_SINGLE = 1;

    /**
     * Static, so the throttle is shared by every instance of this activity; -1 until the first
     * accepted share click.
     */
    private static long LAST_SHARE_TIME = -1;

    /**
     * Screen scale factors from ScreenUtils; readCardFields and layoutEditText multiply card
     * design units by them.
     */
    private float screenWidthRatio;
    private float screenHeightRatio;

	private CardBackgroundReceiver backgroundReceiver;
	private EmotionCardOfHeadView headView;
	private int headPressedColor;
	RelativeLayout cardBitmapLayout;
	private EmotionItem card;
	private int unusedState;
	private String unusedText;
	private String editHintText;
	
	private String nickNameHint;
	private EditText cardEditText;
	private RelativeLayout cardLayout;
	private RelativeLayout cardRootLayout;
	private ImageView backButton;
	private RelativeLayout.LayoutParams textLayoutParams;
	private Typeface typeface;
	
	protected FrameLayout newbieGuideLayout;
	
	EmotionCardeditBottomLayout bottomLayout;
	private Button showBottomButton;
	
	/**
	 * Font sizes from integer resources; updateTextSize chooses one by text length and multiplies
	 * it by the card width scale.
	 */
	private int editTextSizeBig;
	private int editTextSizeMiddle;
	private int editTextSizeSmall;
	private int editTextSizeSmaller;
	/**
	 * True while the share buttons are fanned out; collapseComposer and expandComposer do not
	 * change it, so each caller flips or resets it itself.
	 */
	private boolean composerExpanded;

	/**
	 * Pixel margins of the text, computed in readCardFields; layoutEditText adds the card view
	 * offsets to them.
	 */
	private int textTopMargin;
	private int textLeftMargin;
	private String cardText;
	/**
	 * Dropped in clearBitmapCache during exitEditor.
	 */
	private Bitmap cachedBitmapFirst;
	private Bitmap cachedBitmapSecond;
	
	/**
	 * Layout values copied from the card detail by readCardFields and applied by layoutEditText.
	 */
	private int maxTextLength;
	private String textPosition;
	private String textColorHex;
	private int maxTextWidth;
	private int templateId;
	private String headFillColor;
	private EmotionCardView cardView;

	/**
	 * An EditorHandler; what 0 carries download results (see cancelPendingUpdates) and what 1
	 * carries the wallpaper save result from notifySaveResult.
	 */
	private Handler handler;
    private Animation rotateInAnimation;
    private Animation rotateOutAnimation;

    private ArrayList<Expression> expressionList;
    private Expression currentExpression;
    /**
     * Base file name, without folder or ".jpg", of the latest captured card image; starts empty
     * and keeps its old value when a capture returns null.
     */
    private String sharedImagePath = "";
	/**
	 * Expression id the card had when opened; a different currentExpression id means the user
	 * picked a new one, which drives saveExpressionChange and the edit info in shareCard.
	 */
	private int originalExpressionId = 0;
	private FrameLayout composerButtonsWrapper;
	private View composerShowHideButton;
	ImageView composerShowHideIcon;
	/**
	 * Picker height in pixels, read in initCardViews and compared with the head margin in
	 * showBottomLayout.
	 */
	int bottomViewHeight=0;
	private TextWatcher textWatcher;

	/**
	 * Runs before onCreate, so the handler and text watcher exist before any view uses them;
	 * expressionList is replaced in loadCardData when the card is found.
	 */
	public EmotionCardEditAcivity() {
		expressionList = new ArrayList<Expression>();
		handler = new EditorHandler(this);
		textWatcher = new TextChangeWatcher(this);
	}

	@Override
	protected void onCreate(Bundle args) {
		// When loadCardData finds no card it calls finish, but the views are still set up, and
		// only refreshCard is skipped.
		super.onCreate(args);
		Log.v(LOG_TAG, "onCreate");
		setupContentView();
		initializeUi();
		// refreshCard and the methods it reaches dereference card, so it runs only after a
		// successful lookup.
		if (card != null) {
			refreshCard();
		}
	}

	private void setupContentView() {
		setContentView(R.layout.emotion_card);
	}

	/**
	 * Order matters: loadCardData sets editHintText before initCardViews uses it as the hint, and
	 * initCardViews finds bottomLayout before bindBottomLayout uses it.
	 */
	private void initializeUi() {
		loadCardData();
		initCardViews();
		initComposerButtons();
		layoutComposerButtons();
		initPlaceholder();
		bindBottomLayout();
	}

	private void loadCardData() {
		// -1 is the default when the extra is missing; whatever getItem returns for the id decides
		// whether the editor stays open.
		int cardId = getIntent().getIntExtra("card_id", -1);
		EmotionApplication application = (EmotionApplication) getApplication();
		editTextSizeBig = getResources().getInteger(R.integer.emotion_card_edit_editText_size_big);
		editTextSizeMiddle = getResources().getInteger(R.integer.emotion_card_edit_editText_size_middle);
		editTextSizeSmall = getResources().getInteger(R.integer.emotion_card_edit_editText_size_small);
		editTextSizeSmaller = getResources().getInteger(R.integer.emotion_card_edit_editText_size_smaller);
		card = application.dataModel.getItem(cardId);
		// With no card, the fields set in the else branch, including the screen ratios and
		// currentExpression, keep their defaults.
		if (card == null) {
			ToastUtils.showToast(this, getResources().getString(R.string.emotion_card_deleted));
			finish();
		} else {
			originalExpressionId = card.getExpressionId();
	        headPressedColor = getResources().getColor(R.color.emotion_head_pressed_head_color);
	        editHintText = getResources().getString(R.string.emotion_card_edit_into_text);
	        nickNameHint = getResources().getString(R.string.emtion_card_nick_name);
	        // Picker contents come from the shared data model, and the current expression is read
	        // from ExpressionDb by the card's stored id.
	        expressionList = application.dataModel.getExpressionList();
	        screenWidthRatio = ScreenUtils.getWidthScale(EmotionCardEditAcivity.this
	                .getApplicationContext());
	        screenHeightRatio = ScreenUtils.getHeightScale(EmotionCardEditAcivity.this
	                .getApplicationContext());
			headFillColor = getHeadFillColor();
			currentExpression = ExpressionDb.getInstance(this).getExpression(card.getExpressionId());
		}
	}

	/**
	 * Must run after initCardViews, which finds bottomLayout.
	 */
	private void bindBottomLayout() {
		bottomLayout.setExpressionList(expressionList);
		bottomLayout.setCurrentExpression(currentExpression);
	}

	private void initPlaceholder() {
    }

	/**
	 * Wires the share fan: the toggle button, a ShareClickListener on every wrapper child and the
	 * icon rotation listeners, then hides all children. refreshCard calls it again, which replaces
	 * each listener and resets the fan to collapsed.
	 */
	private void initComposerButtons() {
		composerButtonsWrapper = (FrameLayout) findViewById(R.id.composer_buttons_wrapper);
		composerShowHideButton = findViewById(R.id.composer_buttons_show_hide_button);
		composerShowHideIcon = (ImageView) findViewById(R.id.composer_buttons_show_hide_button_icon);
        rotateInAnimation = AnimationUtils.loadAnimation(this, R.anim.emotion_rotate_share_button_in);
        rotateOutAnimation = AnimationUtils.loadAnimation(this, R.anim.emotion_rotate_share_button_out);

		// The toggle button gets an EditorClickListener rather than a share listener.
		composerShowHideButton.setOnClickListener(new EditorClickListener(this));

		// Every child of the wrapper gets the same listener; onClick of the share listener tells
		// the buttons apart by view id.
		for (int childIndex = 0; childIndex < composerButtonsWrapper.getChildCount(); childIndex++) {
		    View childView = composerButtonsWrapper.getChildAt(childIndex);
		    childView.setOnClickListener(new ShareClickListener(null, new BackgroundStarter(this)));
		}
		composerShowHideButton.startAnimation(new ZoomFadeIn(200));
		rotateInAnimation.setAnimationListener(new ComposerRotateInListener(this));
        rotateOutAnimation.setAnimationListener(new ComposerRotateOutListener(this));
        // Leaves the editor collapsed with composerExpanded false whatever its earlier state.
        hideComposerButtons();
	}

	/**
	 * Stacks the InOutImageButton children below the toggle. With button radius 20 and top margin
	 * 8, child 0 gets topMargin (2*20+8)*1+8 = 56 and child 1 gets 48*2+8 = 104.
	 */
	private void layoutComposerButtons() {
		float composerShareButtonPaddingTop = getResources().getDimension(
				R.dimen.emotion_card_share_button_margin_top);
		float composerShareButtonPaddingRight = getResources().getDimension(
				R.dimen.emotion_card_share_button_margin_right);
		float composerShareButtonSize = getResources().getDimension(
				R.dimen.emotion_card_share_button_radius);

		// An empty wrapper is left untouched and no layout is requested.
		if (composerButtonsWrapper.getChildCount() != 0) {
			int count = composerButtonsWrapper.getChildCount();
			int childCount = count - 1;

			for (int childIndex = 0; childIndex < count; childIndex++) {
			    // Other child types keep the margins from the layout file.
			    if (composerButtonsWrapper.getChildAt(childIndex) instanceof InOutImageButton) {
                    InOutImageButton inOutImageButton = (InOutImageButton) composerButtonsWrapper
                            .getChildAt(childIndex);
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) inOutImageButton
                            .getLayoutParams();
                    // buttons are stacked below each other, one diameter plus one gap apart
                    layoutParams.topMargin = (int) ((double) (2.0F * composerShareButtonSize
                            + composerShareButtonPaddingTop) * (childIndex + 1)
                            + composerShareButtonPaddingTop);
                    layoutParams.rightMargin = (int) composerShareButtonPaddingRight;
                    // The left margin reuses the top padding dimension.
                    layoutParams.leftMargin = (int) composerShareButtonPaddingTop;
                }
			}
			composerButtonsWrapper.requestLayout();
		}
	}

	private void setShareIconNormal() {
		composerShowHideIcon.setImageResource(R.drawable.emotion_share_icon);
	}

	/**
	 * Resets the flag and icon and removes all share buttons from layout with GONE, without
	 * animation.
	 */
	private void hideComposerButtons() {
		composerExpanded = false;
		composerShowHideIcon.setImageResource(R.drawable.emotion_share_icon);
		for (int childIndex = 0; childIndex < composerButtonsWrapper.getChildCount(); childIndex++) {
			(composerButtonsWrapper.getChildAt(childIndex)).setVisibility(View.GONE);
		}
	}

	/**
	 * Animates according to the current flag and then flips it, so the flag ends matching the new
	 * state; only expanding is reported to statistics.
	 */
	final void toggleComposer() {
		if (!composerExpanded) {
			expandComposer();
			StatisticsData.reportEventKeyValue(EmotionCardEditAcivity.this, "fromWHERE", StatisticKeys.currentStatisticId, "Share", 1);
		} else {
			collapseComposer();
		}
		// Must come after the branch, which reads the old value.
		toggleExpandedFlag();
	}

	private void toggleExpandedFlag() {
		composerExpanded = !composerExpanded;
	}

	/**
	 * Leaves composerExpanded alone; onOutsideClick and onHeadClick call toggleExpandedFlag after
	 * it, and playShareButtonAnimation has already set it to false.
	 */
	final void collapseComposer() {
		ComposerButtonAnimation.animate(this, composerButtonsWrapper, InOutAnimationSet.Direction.OUT);
		composerShowHideIcon.startAnimation(rotateOutAnimation);
	}

	/**
	 * Used only from toggleComposer, which flips the flag afterwards.
	 */
	private void expandComposer() {
		ComposerButtonAnimation.animate(this, composerButtonsWrapper, InOutAnimationSet.Direction.IN);
		composerShowHideIcon.startAnimation(rotateInAnimation);
	}

	/**
	 * Runs when a share button is pressed: the flag is cleared first, the toggle button shrinks
	 * away, the share or save runs, and then the pressed button shrinks while the fan collapses.
	 */
	public void playShareButtonAnimation(View view, Runnable clickAction) {
		composerExpanded = false;
		ShrinkFadeOut buttonShrinkFadeOut = new ShrinkFadeOut(300);
		Animation fadeShrinkOut = new ShrinkFadeOut(300);
		ZoomFadeOut zoomFadeOut = new ZoomFadeOut(300);
		fadeShrinkOut.setInterpolator(new AnticipateInterpolator(2.0F));
		// clickAction runs through ComposerAnimationListener on this shrink animation.
		fadeShrinkOut.setAnimationListener(new ComposerAnimationListener(this, clickAction));
		composerShowHideButton.startAnimation(buttonShrinkFadeOut);
		Log.v(LOG_TAG, "startComposerButtonClickedAnimations view.getId():" + (view.getId() == R.id.emotion_share_friend_button));
		Log.v(LOG_TAG, "startComposerButtonClickedAnimations view.getId():" + (view.getId() == R.id.emotion_share_friend_button));
		// Any exception from the share path is only logged, so the button animation below still
		// starts.
		try {
			handleShareClick(view);
		} catch (Exception e) {
			Log.v(LOG_TAG, "ComposerLauncher e:" + e);
		}
		// startButtonAnimation collapses the whole fan and animates the pressed button with the
		// anticipating shrink.
		startButtonAnimation(view, fadeShrinkOut, zoomFadeOut);
	}

	/**
	 * The flag is already false here, so collapseComposer is not followed by a toggle.
	 */
	private void startButtonAnimation(View view, Animation animation, Animation animationZoomFadeOut) {
		Log.v(LOG_TAG, "startButtonAnim");
		collapseComposer();
		view.startAnimation(animation);
	}

	/**
	 * Throttles shares: EmotionUtils.checkInterval gets the last accepted time, a -1 result drops
	 * the click, and any other result becomes the new LAST_SHARE_TIME.
	 */
	private void handleShareClick(View view) {
		long checkInterval = EmotionUtils.checkInterval(LAST_SHARE_TIME);
		// The cursor is hidden before sharing; shareCard captures cardBitmapLayout, which holds
		// the EditText.
		if (checkInterval != -1) {
			LAST_SHARE_TIME = checkInterval;
			hideCursor();
			switch (view.getId()) {
			case SHARE_WEIXIN_BUTTON_ID:
			    shareCard(SHARE_TYPE_WECHAT);
			    reportShare("Wechat", SHARE_MODE_ONE);
				break;
			case SHARE_FRIEND_BUTTON_ID:
			    shareCard(SHARE_TYPE_MOMENTS);
			    reportShare("Moments", SHARE_MODE_ONE);
				break;
			case SHARE_QQ_ZONE_BUTTON_ID:
			    shareCard(SHARE_TYPE_QQ);
			    reportShare("QQ", SHARE_MODE_ONE);
				break;
			case SHARE_BLOG_BUTTON_ID:
			    reportShare("Weibo", SHARE_MODE_ONE);
			    shareCard(SHARE_TYPE_WEIBO);
				break;
			case SHARE_WALLPAPER_BUTTON_ID:
			    // Saving runs on a new background thread; notifySaveResult sends its boolean
			    // result back through the handler as what 1.
			    new Thread(new SaveRunnable(this)).start();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Sends the event count and a type-6 record with the intent's card id and attribute, which may
	 * be null when the extra is missing.
	 */
	private void reportShare(String eventID, int number) {
		StatisticsData.reportEvent(this, eventID, number);
		int cardId = getIntent().getIntExtra("card_id", -1);
		String attribute = getIntent().getStringExtra("attribute");
		StatisticsData.sendDataWithExtra(this, 6, Integer.valueOf(cardId), attribute);
	}

    /**
     * Unlike reportShare, this uses the loaded card's id; string concatenation turns a missing
     * attribute extra into the text "null".
     */
    final void reportShareWithCard(String eventID, int number) {
        StatisticsData.reportEvent(this, eventID, number);
        // Dereferences card, so it needs a successfully loaded card.
        StatisticsData.sendDataWithExtra(this, 5, card.getId() + "",
                "" + getIntent().getStringExtra("attribute"));
    }

	/**
	 * Sends the current EditText text to the target chosen by shareType. Each branch calls
	 * getSharedImagePath, which captures and saves the card image on the calling thread before
	 * ShareHelper gets the path.
	 */
	private void shareCard(int shareType) {
		String cardText = cardEditText.getText().toString();
		int cardId = getIntent().getIntExtra("card_id", -1);
		String attribute = getIntent().getStringExtra("attribute");
		// Weibo text is wrapped in the left and right marks from resources, with the share prefix
		// string appended after them.
		if (shareType == SHARE_TYPE_WEIBO) {
			cardText = getResources().getString(R.string.emotion_sina_shared_content_left_mark)
					+ cardText
					+ getResources().getString(R.string.emotion_sina_shared_content_right_mark)
					+ getResources().getString(R.string.emotion_shared_sina_content_prefix);
		}
		ShareHelper.ShareParams shareParams = new ShareHelper.ShareParams(cardId, attribute, cardText);
	    // Edit info is attached only when the picked expression differs from the one the card
	    // opened with.
	    if (currentExpression != null && currentExpression.getId() != originalExpressionId) {
	        shareParams.setEditInfo(currentExpression);
	    }
		switch (shareType) {
		case SHARE_TYPE_WECHAT:
			// getSharedImagePath runs per branch, so only the chosen target triggers an image
			// capture.
			ShareHelper.shareToWeixin(this, shareParams, getSharedImagePath());
			return;
		case SHARE_TYPE_MOMENTS:
			ShareHelper.shareToWeixinCircle(this, shareParams, getSharedImagePath());
			return;
		case SHARE_TYPE_WEIBO:
			ShareHelper.shareToSina(this, shareParams, getSharedImagePath());
			return;
		case SHARE_TYPE_QQ:
			ShareHelper.shareToQq(this, shareParams, getSharedImagePath());
			return;
        case SHARE_TYPE_WECHAT_TEXT:
            ShareHelper.shareToLaiwang(this, cardText, getSharedImagePath());
            return;
        case SHARE_TYPE_MOMENTS_TEXT:
            ShareHelper.shareToLaiwangMoments(this, cardText, getSharedImagePath());
            return;
        case SHARE_TYPE_WEIBO_TEXT:
            ShareHelper.shareTextToWeibo(this, cardText, getSharedImagePath());
            return;
        default:
            return;

		}
	}

	/**
	 * Saves on the caller's thread, then hands the boolean result to the handler as message what
	 * 1, where obj is the autoboxed Boolean.
	 */
	final void notifySaveResult() {
		boolean saveResult = saveCardImage();
		Message message = handler.obtainMessage(1);
		// The primitive result is boxed into a Boolean for message.obj.
		message.obj = saveResult;
		message.sendToTarget();
		System.gc();
	}

	/**
	 * Finds the views, registers this activity as their listener, and adds a code-built EditText
	 * to cardBitmapLayout, so the captured card image includes the text. The card view is made
	 * non-focusable, and the newbie guide is shown last.
	 */
	public void initCardViews() {
		bottomViewHeight = (int) this.getResources().getDimension(
				R.dimen.emotion_card_edit_bottom_view_height);
		bottomLayout = (EmotionCardeditBottomLayout) findViewById(R.id.cardedit_bottom_layout);
		bottomLayout.setOnClickCellListener(this);
		showBottomButton = (Button) findViewById(R.id.btn_show_bottom_layout);
		showBottomButton.setOnClickListener(this);
        screenWidthRatio = ScreenUtils.getWidthScale(EmotionCardEditAcivity.this
                .getApplicationContext());
        screenHeightRatio = ScreenUtils.getHeightScale(EmotionCardEditAcivity.this
                .getApplicationContext());
		cardLayout = (RelativeLayout) findViewById(R.id.emotion_card_layout);
		cardRootLayout = (RelativeLayout) findViewById(R.id.emotion_card_layout);
		cardBitmapLayout = (RelativeLayout) findViewById(R.id.emotion_card_bitmap_layout);
		cardView = (EmotionCardView) findViewById(R.id.emotion_card_edit_background);
		cardView.setCardClickListener(this);
		headView = (EmotionCardOfHeadView) findViewById(R.id.emotion_card_head_edit);
		headView.setHeadClickListener(this);
		backButton = (ImageView) findViewById(R.id.emotion_card_edit_back);
		// The margins are filled in later by layoutEditText.
		textLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Created in code, so its size, color, font and limits all come later from layoutEditText.
		cardEditText = new EditText(this);
		cardEditText.setBackgroundDrawable(null);
		cardEditText.addTextChangedListener(textWatcher);
		cardEditText.setHint(editHintText);
		cardEditText.setOnClickListener(new CardEditTextClickListener(this));
		// The text becomes a child of the same layout that BitmapHelper.captureView captures for
		// sharing and saving.
		cardBitmapLayout.addView(cardEditText, textLayoutParams);
		hideCursor();
		cardView.setLoadFailListener(this);
		// Keeps the card view from taking focus away from the EditText.
		cardView.setFocusableInTouchMode(false);
		cardView.setFocusable(false);
		ScreenUtils.initFromContext(this);
		showNewbieGuide();
	}

	/**
	 * Length bands are at most 20 for big, 21 to 33 for middle, 34 to 56 for small and more for
	 * smaller, each scaled by the card width scale; a 40-character text with width scale 0.8 gets
	 * editTextSizeSmall * 0.8.
	 */
	void updateTextSize(String text) {
		Log.d("test", "setCardEditTextSizeFromContent -> str = " + text);
		if (text.length() <= 20)
			cardEditText.setTextSize(editTextSizeBig * cardView.getWidScale());
		else if ((text.length() <= 33) && (text.length() > 20))
			cardEditText.setTextSize(editTextSizeMiddle * cardView.getWidScale());
		else if ((text.length() <= 56) && (text.length() > 33))
			cardEditText.setTextSize(editTextSizeSmall * cardView.getWidScale());
		else
			cardEditText.setTextSize(editTextSizeSmaller * cardView.getWidScale());
	}

	/**
	 * Rebuilds the card screen in order: head and button visibility, share fan, background and
	 * head state, then text binding, then the icon shrink animation.
	 */
	public void refreshCard() {
		Log.v(LOG_TAG, "updateCard");
		updateButtonsVisibility();
		initComposerButtons();
		refreshAll();
		bindCard(card);
		EmotionUtils.playShrinkAnimation(composerShowHideIcon);
	}

	/**
	 * Cards whose classes value is 2 get a disabled picker button and no head view.
	 */
	public void updateButtonsVisibility() {

		if (2 == card.getClasses()) {
			showBottomButton.setEnabled(false);
		}
		if (2 == card.getClasses()) {
			headView.setVisibility(View.GONE);
		}
	}

	/**
	 * A null file from the download means failure and switches both views to the failed state; on
	 * success, handleDrawSuccess reads the ImageItem from message.obj instead of this parameter.
	 */
	void handleBackgroundLoad(Message message, ImageItem item) {
		if (item.getFile() != null) {
			handleDrawSuccess(message);
		} else {
			resetBackgroundLoadState();
		}
	}

	/**
	 * Results whose path is not the current card's retina URL are ignored, so a download for
	 * another image does not redraw this card.
	 */
	private void handleDrawSuccess(Message message) {
		
		ImageItem item = (ImageItem) message.obj;
		String url = item.getPath();
		// Calls equals on the card's retina URL, so that URL is expected to be set whenever a
		// download result arrives.
		if (card.getRetinaImg().equals(url)) {
			String filePath = item.getFile().toString();
			Log.v(LOG_TAG, "drawSuccessView file:" + new File(filePath));
			// A false return means the file could not be drawn, and the thumbnail-missing state is
			// shown instead.
			boolean flag = cardView.drawViewsReturnState(filePath, true);
			if (flag) {
				initCardScale();
                initHead();
				showLoadedCard();
			} else {
				showThumbnailMissing();
			}
		}
	}

    /**
     * Used once a full-size background is drawn: places the head with the card view's offsets and
     * scales, shows the text and share toggle, then rebinds the card so the text layout uses those
     * scales.
     */
    private void showLoadedCard() {
        headView.drawViews(cardView.getWidOffset(), cardView.getHeiOffset(),
                cardView.getWidScale(), cardView.getHeiScale());
        cardView.setBackgroundLoadState(EmotionCardView.STATE_LOAD_SUCCESS);
        headView.setBackgroundLoadState(EmotionCardOfHeadView.STATE_LOAD_SUCCESS);
        cardEditText.setVisibility(View.VISIBLE);
        bindCard(card);
        updateTextSize(cardEditText.getText().toString());
        // Mirrors updateButtonsVisibility: classes 2 keeps the picker button disabled.
        showBottomButton.setEnabled(2 != card.getClasses());
        composerShowHideButton.setVisibility(View.VISIBLE);
        cardView.invalidate();
    }

    /**
     * Shown when a downloaded retina file cannot be drawn; hides the text and share toggle so
     * nothing is shared from an empty card.
     */
    private void showThumbnailMissing() {
        cardView.setIsThumbnailExist(EmotionCardView.PIC_THUMBNAIL_NO_EXIST);
        headView.setIsThumbnailExist(EmotionCardOfHeadView.PIC_THUMBNAIL_NO_EXIST);
        cardView.setBackgroundLoadState(EmotionCardView.STATE_LOAD_FAIL);
        headView.setBackgroundLoadState(EmotionCardOfHeadView.STATE_LOAD_FAIL);
        cardEditText.setVisibility(View.GONE);
        composerShowHideButton.setVisibility(View.GONE);
        cardView.invalidate();
        headView.invalidate();
    }

    /**
     * Marks both views failed without touching visibility; onReset and CardBackgroundReceiver
     * retry only in this state.
     */
    final void resetBackgroundLoadState() {
        cardView.setBackgroundLoadState(EmotionCardView.STATE_LOAD_FAIL);
        headView.setBackgroundLoadState(EmotionCardOfHeadView.STATE_LOAD_FAIL);
        cardView.invalidate();
        headView.invalidate();
    }

	/**
	 * Draws the background in tiers: a cached retina file that draws ends the method; otherwise
	 * the cached thumbnail is drawn as a preview, or the text and share controls are hidden when
	 * it cannot load. In both of those cases the retina image is then requested with a handler
	 * message of what 0.
	 */
	public void updateBackground() {
		Bitmap thumbnailBitmap = null;
		if (card != null) {
		    headView.setCardObject(card);
		    cardView.setCard(card);
			// Looks up the local cache for the retina URL; null means it was never downloaded.
			File retinaFile = DownloadUtils.findCachedFileByUrl(card.getRetinaImg(), null);
			Log.v(LOG_TAG, "updateBackground retinaFile:" + retinaFile);
			if (retinaFile != null) {
				Log.v(LOG_TAG, "updateBackground retinaFile.exists():" + retinaFile.exists());
			}
			if (retinaFile != null && retinaFile.exists()) {
				boolean flag = cardView.drawViewsReturnState(retinaFile.toString(), true);
				Log.v(LOG_TAG, "updateBackground flag:" + flag);
				if (flag) {
					showLoadedCard();
					return;
				}
			}
			
			// From here both views are in the loading state until the download result arrives.
			String thumbnailUrl = card.getThumbnail();
			final File thumbnailFile = DownloadUtils.findCachedFileByUrl(thumbnailUrl, null);
			Log.v(LOG_TAG, "updateBackground thumbnailUrl:" + thumbnailUrl);
			cardView.setBackgroundLoadState(EmotionCardView.STATE_LOADING);
			headView.setBackgroundLoadState(EmotionCardOfHeadView.STATE_LOADING);
			if (thumbnailFile != null) {
				// The bitmap is decoded only to confirm the thumbnail loads, and it is recycled
				// right after; the view draws from the file path.
				thumbnailBitmap = EmotionUtils.loadBitmapOrDelete(thumbnailFile.toString());
			}
			if (thumbnailBitmap != null) {
				// Recycled at once, because drawViewsReturnState below receives the file path, not
				// this bitmap.
				thumbnailBitmap.recycle();
				cardEditText.setVisibility(View.VISIBLE);
				this.composerShowHideButton.setVisibility(View.VISIBLE);
				cardView.setIsThumbnailExist(EmotionCardView.PIC_THUMBNAIL_EXIST);
				headView.setIsThumbnailExist(EmotionCardOfHeadView.PIC_THUMBNAIL_EXIST);
				cardView.drawViewsReturnState(thumbnailFile.toString(), false);
				headView.drawViews(cardView.getWidOffset(), cardView.getHeiOffset(),
	                    cardView.getWidScale(), cardView.getHeiScale());
			} else {
				showBottomButton.setEnabled(false);
				cardEditText.setVisibility(View.GONE);
				this.composerShowHideButton.setVisibility(View.GONE);
				cardView.setIsThumbnailExist(EmotionCardView.PIC_THUMBNAIL_NO_EXIST);
				headView.setIsThumbnailExist(EmotionCardOfHeadView.PIC_THUMBNAIL_NO_EXIST);
				cardView.invalidate();
			}
			// An empty retina URL leaves the views in the loading state with no request sent.
			String url = card.getRetinaImg();
			Log.v(LOG_TAG, "updateBackground url:" + url);
			if(!TextUtils.isEmpty(url)){
				Log.v(LOG_TAG, "updateBackground");
				// Removes any queued download message before sending a new one, so an older result
				// is not handled after this request.
				cancelPendingUpdates();
				EmotionInteractive.getInstance(this).downloadFileWithMessage(this, url, handler.obtainMessage(0));
			}
		} 
	}

	/**
	 * readCardFields must run before layoutEditText, which uses its values. bindUserNameToText
	 * runs last, replacing the placeholder-free text set by layoutEditText with the text that has
	 * the name filled in.
	 */
	private void bindCard(EmotionItem card) {
		loadTypeface();

		readCardFields(card);
		
		// Sets the text with the placeholder removed, along with the length filter, color, width
		// and font.
		layoutEditText();
		// Final text: the placeholder is replaced by the latest set name or the nickname hint.
		bindUserNameToText();
		bindCloseListener();
	}

	private void bindCloseListener() {
		backButton.setOnClickListener(new AnimatedClickListener(this));
	}

	/**
	 * Closing order matters: the text is saved while the EditText still holds it, the keyboard is
	 * hidden while the view still has a window token, and the expression change is saved before
	 * finish; the transition override must follow finish.
	 */
	final void exitEditor() {
		clearFocusOnCard();
		// Saves and broadcasts the text only when it differs from the displayed original.
		saveEditedText();
		onBeforeFinish();
		reportDetailToBrowse();
		hideInputMethod(cardEditText);
		hideCursor();
		clearBitmapCache();
		saveExpressionChange();
		finish();
		// Replaces the default exit animation with a keep-then-shrink-to-center pair.
		overridePendingTransition(R.anim.keep, R.anim.app_to_center_exit);
	}

	private void saveEditedText() {
		saveTextIfChanged();
	}

	private void clearBitmapCache() {
		cachedBitmapFirst = null;
		cachedBitmapSecond = null;
	}

	private void reportDetailToBrowse() {
		StatisticsData.reportEvent(this, "DetailToBrowse", 1);
	}

	private void hideInputMethod(View view) {
		// Failures such as a missing window token are only logged.
		try {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			Log.v(LOG_TAG, "hideInputMethod e:" + e);
		}
	}

	private void onBeforeFinish() {
	}

	private void hideCursor() {
		cardEditText.setCursorVisible(false);
	}

	final void showCursor() {
		cardEditText.setCursorVisible(true);
	}

	/**
	 * Tapping outside the card commits edits: it collapses the fan while keeping the flag in step,
	 * drops the keyboard and cursor, saves changed text and hides the picker.
	 */
	@Override
	public void onOutsideClick() {
		Log.v(LOG_TAG, "otherAreaClick");
		// collapseComposer leaves the flag alone, so it is flipped here to stay in sync.
		if (composerExpanded) {
			collapseComposer();
			toggleExpandedFlag();
		}
		hideInputMethod(cardEditText);
		hideCursor();
		clearFocusOnCard();
		saveTextIfChanged();
		hideBottomLayout(null);
	}

	/**
	 * Persists and broadcasts the picked expression only when it differs from the one the card
	 * opened with; onCellClick alone changes only the in-memory card.
	 */
	private void saveExpressionChange() {
		if (currentExpression != null && card != null && currentExpression.getId() != originalExpressionId) {
		        EmotionInfoManager.getInstance(this).saveUserExpression(card.getId(), currentExpression.getId());
		        sendCardExpressionChange(card.getId(), currentExpression.getId());
		}
	}

	/**
	 * Rebuilds the text the editor showed, with the placeholder replaced as in bindUserNameToText,
	 * and saves only when the EditText differs. With stored "Hi {%n}" and latest name "X", the
	 * shown text is "Hi X"; an unchanged "Hi X" saves nothing, while "Hi Y" is stored, broadcast
	 * and reported.
	 */
	private void saveTextIfChanged() {
		if (card != null) {
            ContentResolver resolver = getContentResolver();
            String lastestName = EmotionInteractive.getInstance(this).queryLatestSetName(resolver);
			String editedText = cardEditText.getText().toString();
			EmotionItem.EmotionDetail detail = card.getDetail();
			String cardText = detail.getText();
            String shownText;
            // No latest name means the nickname hint was shown, so the comparison uses the hint as
            // well.
            if (EmotionUtils.isEmptyString(lastestName)) {
                shownText = cardText.replace(NAME_PLACEHOLDER, nickNameHint);
            } else {
                shownText = cardText.replace(NAME_PLACEHOLDER, lastestName);
            }
			// Once changed, the stored text is the literal edited text and no longer contains the
			// name placeholder.
			if (!shownText.equals(editedText)) {
				detail.setText(editedText);
				card.setDetail(detail);
				    EmotionInfoManager.getInstance(this).saveUserCardText(card.getId(), card.getDetail().getText());
				    sendCardTextChange(card.getId(), editedText);
				StatisticsData.sendData(this, 4, editedText);
			}
		}
	}

	private void clearFocusOnCard() {
		if (card != null) {
			cardView.clearFocus();
		}
	}

	/**
	 * Retries the background only after a failed load; loading or loaded states are left alone.
	 */
	@Override
	public void onReset() {
		if (cardView != null) {
			if (cardView.getBackgroundLoadState() == EmotionCardView.STATE_LOAD_FAIL) {
				updateBackground();
				initCardScale();
			}
		}
	}

	/**
	 * Drops queued download results before pausing the views.
	 */
	public void pauseCard() {
		Log.v(LOG_TAG, "pause");
		cancelPendingUpdates();
		headView.onPause();
		cardView.onPause();
	}

	/**
	 * The queued download message is removed before the views are destroyed, so a late result is
	 * not handled after destruction.
	 */
	@Override
	public void onDestroy() {
		cancelPendingUpdates();
		cardView.onDestory();
		headView.onDestory();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		headView.onPause();
	}

	/**
	 * Only what 0 is removed; a pending what 1 save result is still delivered.
	 */
	private void cancelPendingUpdates() {
		handler.removeMessages(0);
	}

	/**
	 * With the fan open, a head tap only collapses it; otherwise the tap opens the expression
	 * picker.
	 */
	@Override
	public void onHeadClick() {
		if (composerExpanded) {
			collapseComposer();
			toggleExpandedFlag();
		} else {
			showBottomLayout();
		}
	}

	/**
	 * With options present, Activity.startActivity(Intent, Bundle) is invoked through reflection
	 * and any failure is only printed; without options, startActivityForResult is used with the
	 * given request code.
	 */
	private void startActivityWithOptions(Context context, Bundle bundleOptions, Intent intent,
			int requestCode) {
		if (bundleOptions != null) {
			try {
				Class.forName("android.app.Activity")
						.getMethod("startActivity", Intent.class, Bundle.class)
						.invoke(EmotionCardEditAcivity.this, intent, bundleOptions);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * Looks up ActivityOptions.makeThumbnailScaleUpAnimation through reflection, starting at
	 * offset 0,0, and returns its bundle; returns null when the class or method is missing or the
	 * call fails.
	 */
	private Bundle makeScaleUpOptions(View view, Bitmap bitmap) {
		Bundle bundle = null;
		Class optionsClass = null;
		try {
			optionsClass = Class.forName("android.app.ActivityOptions");
			Object activityOptions = optionsClass.getMethod("makeThumbnailScaleUpAnimation",
					new Class[] { View.class, Bitmap.class, Integer.TYPE, Integer.TYPE }).invoke(
					optionsClass, new Object[] { view, bitmap, Integer.valueOf(0),
							Integer.valueOf(0) });
			bundle = (Bundle) optionsClass.getMethod("toBundle").invoke(activityOptions);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bundle;
	}


	/**
	 * Broadcasts the card id and new expression id under the cardExpressionChange action.
	 */
	private void sendCardExpressionChange(int id, int expression) {
		Intent intent = new Intent();
		intent.putExtra("card_id", id);
		intent.putExtra("card_expression_id", expression);
		intent.setAction("com.pritevik.emotion.cardExpressionChange");
		sendBroadcast(intent);
	}

	/**
	 * Action-only broadcast with no extras.
	 */
	private void sendHeadChangeBroadcast() {
		Intent intent = new Intent();
		intent.setAction("com.pritevik.emotion.headChange");
		sendBroadcast(intent);
	}
	
	private void sendCardTextChange(int id, String text) {
		Intent intent = new Intent();
		intent.setAction("com.pritevik.emotion.cardTextChange");
		intent.putExtra("card_id", id);
		intent.putExtra("card_text", text);
		sendBroadcast(intent);
	}

	/**
	 * Captures the card for sharing into the fixed "/emotion_save/" folder, after deleting the
	 * file recorded by the previous share save. The new full ".jpg" path is then stored, so each
	 * share leaves at most one such file.
	 */
	private void saveCardToFile() {
		EmotionPreferences preference = EmotionPreferences.getInstance(this);
		// Deletes the previously recorded file even when the new capture below returns null.
		deleteOldImage(preference);
		Bitmap bitmap = BitmapHelper.captureView(cardBitmapLayout);
		if (bitmap != null) {
			sharedImagePath = StorageUtils.getCurrentTimeName();
			String filePath = StorageUtils.getExternalPath("/emotion_save/");
			StorageUtils.saveBitmapJpg(bitmap, sharedImagePath, filePath);
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			// Recorded so the next save can delete this file.
			preference.setBitmapSavedName(filePath + sharedImagePath + ".jpg");
		}
		System.gc();
	}

	private void deleteOldImage(EmotionPreferences preferences) {
		String bitmapSavedName = preferences.getBitmapSavedName();
		if (!EmotionUtils.isEmptyString(bitmapSavedName)) {
			File oldPath = new File(bitmapSavedName);
			if (oldPath.exists()) {
				oldPath.delete();
			}
		}
	}

	/**
	 * Saves the card to the resource-named gallery folder and returns the saveBitmapJpg result, or
	 * false when the capture is null. It deletes the file recorded by the last share save but does
	 * not record its own path, so gallery copies are kept.
	 */
	private boolean saveCardImage() {
		deleteOldImage(EmotionPreferences.getInstance(this));
		boolean saved = false;
		Bitmap bitmap = BitmapHelper.captureView(cardBitmapLayout);
		if (bitmap != null) {
			sharedImagePath = StorageUtils.getCurrentTimeName();
			String filePath = StorageUtils
					.getExternalPath("/"
							+ getResources().getString(R.string.emotion_saveimg_folder) + "/");
			// The name is derived from the current time, and sharedImagePath is updated so later
			// shares reuse it.
			saved = StorageUtils.saveBitmapJpg(bitmap, sharedImagePath, filePath);
			File file = new File(filePath + sharedImagePath + ".jpg");
			if (file.exists()) {
				// Tells the media scanner about the new file so gallery apps list it.
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
						Uri.parse("file://" + file)));
			}
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		System.gc();
		return saved;
	}

	/**
	 * Every call captures and writes a new image; when capture fails, the path is built from the
	 * previous or initial sharedImagePath.
	 */
	private String getSharedImagePath() {
		Log.v(LOG_TAG, "getSharedImagePath");
		saveCardToFile();
		return StorageUtils.getSaveFilePath(sharedImagePath);
	}


	/**
	 * Puts the text at the detail position plus the card view's offsets, then applies the detail's
	 * length, color and width. The width is scaled by screen and card: 300 design units with ratio
	 * 1.5 and card scale 0.8 gives a max width of 360 pixels.
	 */
	private void layoutEditText() {
		textLayoutParams.topMargin = (int) (textTopMargin + cardView.getHeiOffset());
		textLayoutParams.leftMargin = (int) (textLeftMargin + cardView.getWidOffset());
		if (cardText != null) {
			cardEditText.setText(cardText.replace(NAME_PLACEHOLDER, ""));
			// Replaces all earlier filters with one length cap from the card detail.
			cardEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxTextLength) });
			// Color.parseColor throws IllegalArgumentException when the detail color is not a
			// parseable color string.
			cardEditText.setTextColor(Color.parseColor(textColorHex));
			// Both screen width ratio and card width scale are applied, matching how the left
			// margin is scaled.
			cardEditText.setMaxWidth((int) (maxTextWidth * screenWidthRatio * cardView.getWidScale()));
			cardEditText.setTypeface(typeface);
			cardEditText.setPadding(0, 0, 0, 0);
			cardRootLayout.requestLayout();
		}
	}

	/**
	 * Card detail fields give the layout: color is the text color, width the max width, length
	 * the max length, and position the "top:left" position.
	 */
	private void readCardFields(EmotionItem card) {
		// The detail's size field is kept as templateId.
		templateId = card.getDetail().getSize();
		textColorHex = card.getDetail().getColor();
		maxTextWidth = card.getDetail().getWidth();
		cardText = card.getDetail().getText();
		if (cardText == null) {
			cardText = "";
			card.getDetail().setText(cardText);
		}
		maxTextLength = card.getDetail().getLength();
		textPosition = card.getDetail().getPosition();
		String[] textPositionArray = null;
		if (!TextUtils.isEmpty(textPosition)) {
			textPositionArray = textPosition.split(":");
		}
		// Example: "100:50" with screenHeightRatio 1.5 and height scale 0.8 gives top 120. Fewer
		// than two parts leaves the margins from the previous card. A non-integer part throws
		// NumberFormatException.
		if (textPositionArray != null && textPositionArray.length >= 2) {
			textTopMargin = (int) (Integer.valueOf(textPositionArray[0]).intValue()
					* screenHeightRatio * cardView.getHeiScale());
			textLeftMargin = (int) (Integer.valueOf(textPositionArray[1]).intValue()
					* screenWidthRatio * cardView.getWidScale());
		}
	}

	private void loadTypeface() {
		typeface = EmotionUtils.getTypeface(this);
	}
	
	/**
	 * Resets the share icon and fan, reloads the background, then pushes the card scales into the
	 * head before it is initialised.
	 */
	public void refreshAll() {
        setShareIconNormal();
        hideComposerButtons();
	    updateBackground();
	    initCardScale();
        setHeadDefaults();
        initHead();
	}

	/**
	 * Copies the card view's current width and height scales into the head view; it has to follow
	 * any redraw that changes them.
	 */
	private void initCardScale() {
        headView.initCardScale(cardView.getWidScale(), cardView.getHeiScale());
	}
	
	@Override
	public void onResult(Object object) {
	}

	/**
	 * Shows the card text with the placeholder replaced by the latest set name, or by the nickname
	 * hint when none is set, and stores that text as the detail's display text; the stored text
	 * itself is unchanged.
	 */
	public void bindUserNameToText() {
		if (card != null) {
            ContentResolver resolver = getContentResolver();
            String lastestName = EmotionInteractive.getInstance(this).queryLatestSetName(resolver);
			String cardText = card.getDetail().getText();
			
            String shownText;
            if (EmotionUtils.isEmptyString(lastestName)) {
                shownText = cardText.replace(NAME_PLACEHOLDER, nickNameHint);
            } else {
                shownText = cardText.replace(NAME_PLACEHOLDER, lastestName);
            }
			cardEditText.setText(shownText);
			EmotionItem.EmotionDetail detail = card.getDetail();
			// Only the display text is updated; saveTextIfChanged later compares the EditText with
			// this same substitution.
			detail.setDisplayText(shownText);
			card.setDetail(detail);
		}
		
	}

	/**
	 * Click handler for every share button: ignores double clicks, reports a share, hides the head
	 * hint, and starts the button animation with the click action.
	 */
	class ShareClickListener implements OnClickListener {
        public final Runnable animationEndAction;
        private final Class<? extends Activity> activityClass;

        private final Runnable clickAction;

        private ShareClickListener(Class<? extends Activity> activityClass, Runnable clickAction) {
            // NoopRunnable receives this listener in its constructor.
            this.animationEndAction = new NoopRunnable(this);
            this.activityClass = activityClass;
            this.clickAction = clickAction;
        }

        @Override
        public void onClick(View view) {
            Log.v(LOG_TAG, "onClick");
            // EmotionUtils.isDoubleClick gates the click, so rapid repeat taps run nothing.
            if (!EmotionUtils.isDoubleClick()) {
                StatisticsData.reportEvent(EmotionCardEditAcivity.this, "Share", SHARE_MODE_ONE);
                headView.setHeadHintIsShow(false);
                playShareButtonAnimation(view, clickAction);
            }
        }
    }

	/**
	 * Retries the retina download when a broadcast arrives while the background is in the failed
	 * state.
	 */
	private class CardBackgroundReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (cardView.getBackgroundLoadState() == EmotionCardView.STATE_LOAD_FAIL) {
				String url = card.getRetinaImg();
				loadBackgroundFromUrl(url);
			}
		}
	}

	private void initHead() {
		headView.initHead();
	}
	
	private void updateHead() {
		headView.updateHead();
	}

	/**
	 * Head state for a fresh card: hint shown and head not clicked; refreshAll applies it before
	 * initHead.
	 */
	private void setHeadDefaults() {
		headView.setHeadHintIsShow(true);
		headView.setDisappearStoped(false);
		headView.setZoomOutStoped(true);
		headView.setShakeStoped(true);
		headView.setClickHeadState(false);
	}

	/**
	 * Read from EmotionPreferences once, while the card loads.
	 */
	private String getHeadFillColor() {
		EmotionPreferences info = EmotionPreferences.getInstance(this);
        return info.getHeadFillColor();
    }

	
	/**
	 * Sets only the card view to loading and sends the request with a handler message of what 0;
	 * unlike updateBackground, any queued download message is not cancelled first.
	 */
	private void loadBackgroundFromUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			cardView.setBackgroundLoadState(EmotionCardView.STATE_LOADING);
			EmotionInteractive.getInstance(this).downloadFileWithMessage(this, url, handler.obtainMessage(0));
		}
	}

	/**
	 * Changes the expression on the in-memory card and redraws the head; exitEditor persists the
	 * change through saveExpressionChange.
	 */
	@Override
	public void onCellClick(Expression expression) {
		currentExpression = expression;
		card.setExpressionId(currentExpression.getId());
		updateHead();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_show_bottom_layout:
			showBottomLayout();
			break;
		}

	}


	/**
	 * Shows the picker when not already visible and runs a 300 ms animator from 0 to 1.
	 * TranslationUpdateListener gets the flag computed below along with the activity.
	 */
	public void showBottomLayout() {
		if (bottomLayout.getVisibility() != View.VISIBLE) {
			bottomLayout.setVisibility(View.VISIBLE);
			// True when the head's bottom margin is smaller than the picker height.
			boolean flag = headView.getHeadBottomMagin() < bottomViewHeight;
			ValueAnimator va = ValueAnimator.ofFloat(0f, 1.0f);
			va.setDuration(300);
			va.addUpdateListener(new TranslationUpdateListener(this, flag));
			va.start();
		}

	}
	
	/**
	 * Hides the picker with a 100 ms animator from 1 to 0. When it is already GONE, the listener's
	 * end callback fires at once with a null animation, so callers always get an end callback.
	 */
	public void hideBottomLayout(final Animation.AnimationListener listener) {
		if (bottomLayout.getVisibility() == View.GONE) {
			// A null listener is allowed, as onOutsideClick and onKeyDown pass.
			if (listener != null) {
				listener.onAnimationEnd(null);
			}
		} else {
			ValueAnimator va = ValueAnimator.ofFloat(1.0f, 0.0f);
			va.setDuration(100);
			va.addUpdateListener(new HideTranslationListener(this));
			va.addListener(new HideAnimatorListener(this, listener));
			va.start();
		}
	}
	
    private void showNewbieGuide() {
        showGuideOverlay(cardLayout, "newbieGuideEditTextView",
                R.drawable.newbie_guide_2);
        Log.v(LOG_TAG, "showGuide");
    }

    /**
     * Shows a full-screen guide image on the layout when the guide version in resources differs
     * from the stored one. Any earlier overlay is removed first so at most one is attached; the
     * click listener receives the current version and layout.
     */
    void showGuideOverlay(final ViewGroup layout, final String flag, final int bgResId) {
        EmotionPreferences prefs = EmotionPreferences.getInstance(this);
        if (prefs == null) {
            return;
        }

        // The stored version is read through a second getInstance call, not through prefs.
        final int currentGuideVersion = getResources().getInteger(R.integer.card_show_guide_version);
        final int localGuideVersion = EmotionPreferences.getInstance(this)
                .getCardGuideVersion();
        if (currentGuideVersion != localGuideVersion) {
            // removeView returns without change when the overlay is null or not attached.
            layout.removeView(newbieGuideLayout);
            newbieGuideLayout = null;
            newbieGuideLayout = new FrameLayout(this);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            newbieGuideLayout.setLayoutParams(layoutParams);
            layout.addView(newbieGuideLayout);
            newbieGuideLayout.setBackgroundResource(bgResId);
            newbieGuideLayout.setOnClickListener(new GuideClickListener(this,
                    currentGuideVersion, layout));
        }
    }

    /**
     * Clears the preference flag and detaches the overlay; nulling the field lets onKeyDown know
     * no guide is showing.
     */
    void dismissGuideOverlay(ViewGroup mainLayout, String flag) {
        EmotionPreferences instance = EmotionPreferences.getInstance(this);
        if (instance != null) {
            instance.clearFlag(flag);
        }

        mainLayout.removeView(newbieGuideLayout);
        newbieGuideLayout = null;
    }

    /**
     * Fades the share icon in over 200 ms with an accelerating curve.
     */
    private void animateShareIcon() {
        Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(200);
        alphaAnimation.setInterpolator(new AccelerateInterpolator());
        composerShowHideIcon.startAnimation(alphaAnimation);
    }

	@Override
	public void onRefresh() {
		showThumbnailOnly();
	}

	/**
	 * Puts both views in the failed no-thumbnail state and hides the text and share toggle; the
	 * card view is not invalidated here.
	 */
	private void showThumbnailOnly() {
		cardView.setIsThumbnailExist(EmotionCardView.PIC_THUMBNAIL_NO_EXIST);
		headView.setIsThumbnailExist(EmotionCardOfHeadView.PIC_THUMBNAIL_NO_EXIST);
		cardView.setBackgroundLoadState(EmotionCardView.STATE_LOAD_FAIL);
		headView.setBackgroundLoadState(EmotionCardOfHeadView.STATE_LOAD_FAIL);
		headView.invalidate();
		cardEditText.setVisibility(View.GONE);
		composerShowHideButton.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.v(LOG_TAG, "onKeyDown mNewbieGuidLayout:" + newbieGuideLayout);
			// A null overlay means no guide is showing, so back falls through to the picker and
			// then to exiting.
			if (newbieGuideLayout == null) {
				if (bottomLayout.getVisibility() == View.VISIBLE) {
					hideBottomLayout(null);
				} else {
					exitEditor();
				}
			} else {
				dismissGuideOverlay(cardLayout, "newbieGuideEditTextView");
			}
			// Consumes back: it dismisses the guide, then the picker, then exits. Other keys get
			// the default handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Page timing starts in onResume and is ended by the onPause below, both keyed by this class's
	 * name.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		    ShareHelper.trackPageStart(getClass().getName(), this);
	}

	/**
	 * Pairs with trackPageStart in onResume under the same class name.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		    ShareHelper.trackPageEnd(getClass().getName(), this);
	}


}
