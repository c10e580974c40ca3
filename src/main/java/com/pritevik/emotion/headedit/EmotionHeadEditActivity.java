/*
 * Lets the user edit a head built from parts: the sex buttons and the bottom parts panel push
 * changes into EmotionHeadView, and a nickname field names the result. Setup runs card, views,
 * data model, then view filling, each step reading what the one before set. Saving validates the
 * nickname, writes thumbnails, inserts the head config through EmotionInteractive and broadcasts a
 * head-change action. Backing out compares with the first saved head and asks before discarding
 * changes. The package's listener classes read and set the package-private fields fromWhere,
 * cursorVisible, nickName and newbieGuideLayer.
 */
package com.pritevik.emotion.headedit;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pritevik.emotion.EmotionApplication;
import com.pritevik.emotion.R;
import com.pritevik.emotion.data.EmotionPreferences;
import com.pritevik.emotion.data.db.CardManager;
import com.pritevik.emotion.headedit.listener.HeadChangeListener;
import com.pritevik.emotion.headedit.model.HeadConfig;
import com.pritevik.emotion.headedit.model.HeadPart;
import com.pritevik.emotion.headedit.model.HeadPartCategory;
import com.pritevik.emotion.headedit.view.EmotionHeadView;
import com.pritevik.emotion.headedit.view.EmotionHeadeditBottomLayout;
import com.pritevik.emotion.headrender.HeadProducer;
import com.pritevik.emotion.model.EmotionItem;
import com.pritevik.emotion.sceneaccess.EmotionInteractive;
import com.pritevik.emotion.smartbar.SmartBarUtils;
import com.pritevik.emotion.statistics.StatisticsData;
import com.pritevik.emotion.util.EmotionDialog;
import com.pritevik.emotion.util.EmotionUtils;
import com.pritevik.emotion.util.StorageUtils;
import com.pritevik.emotion.view.ValueListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EmotionHeadEditActivity extends Activity implements
		View.OnClickListener, HeadChangeListener,
		EmotionHeadeditBottomLayout.OnHeadPartClickListener, ValueListener {
	private final static String LOG_TAG = "EmotionHeadEditActivity";
	/**
	 * Static, so the value is shared by every instance. Both trySave and handleBack check and
	 * update it, so the interval applies across the OK and back buttons together.
	 */
	private static long lastClickTime = 0;
	private ImageView backButton;
	private Button okButton;
	private EmotionHeadView headView;
	private EmotionHeadeditBottomLayout partsLayout;
	private ImageView sexWomanButton;
	private ImageView sexManButton;
	private RelativeLayout headContainer;
	protected FrameLayout newbieGuideLayer;
	private FrameLayout guideRootLayout;
	/**
	 * Package-private so the helper listeners can reach it. nickNameHintView is looked up by the
	 * same id, so both fields point at one EditText.
	 */
	EditText nickName;
	private EditText nickNameHintView;

	private EmotionItem headCard;
	/**
	 * Keyed by sex. setupHeadViews and onValueChanged look up 0, 1 or a saved head's sex to choose
	 * the category set the parts panel shows.
	 */
	private HashMap<Integer, HeadPartCategory> allParts = new HashMap<Integer, HeadPartCategory>();
	/**
	 * Only the first entry is ever read. An empty list means no head has been saved yet, and the
	 * defaults are shown instead.
	 */
	private ArrayList<HeadConfig> savedHeads = new ArrayList<HeadConfig>();
	/**
	 * Default head configs keyed by the same sex values. Entry 0 seeds the parts panel when
	 * nothing is saved.
	 */
	private HashMap<Integer, HeadConfig> defaultHeads = new HashMap<Integer, HeadConfig>();
	/**
	 * Exit reason sent by reportFinish: "save", "backSave" or "backNotSave". It must be set before
	 * reportFinish runs, because reportFinish only reads it.
	 */
	String fromWhere;
	/**
	 * Tracks the nickname cursor state. It is set true when the field is tapped or validation
	 * fails, and false on any touch that no view consumed.
	 */
	boolean cursorVisible = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emotion_face);
		initAll();
		// headView.show must follow initAll, which fills the head view with default and saved
		// data. The fade transition replaces the default one only on devices with a smart bar.
		headView.show();
		showGuide();
		trackPageView();
		if (SmartBarUtils.hasSmartBar()) {
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}
	}

	public void trackPageView() {
		StatisticsData
				.sendData(this, 9, "N/A");
		StatisticsData
				.reportEvent(this, "BrowseToFace", 1);
	}

	/**
	 * Order matters. setupHeadViews reads headCard, the found views and the three data fields, so
	 * it must come after the other loaders. startScaleAnim needs headView to have been found.
	 */
	private void initAll() {
		loadCardFromIntent();
		findViews();
		loadHeadData();
		setupHeadViews();
		startScaleAnim();
	}

	/**
	 * A missing card_id extra becomes -1. setupHeadViews tolerates a null card and then keeps the
	 * layout's own background.
	 */
	private void loadCardFromIntent() {
		int card_id = getIntent().getIntExtra("card_id", -1);
		headCard = CardManager.getInstance(this).getCardById(card_id);
	}

	private void startScaleAnim() {
		headView.setScaleAnimBegin(this);
	}

	private void findViews() {
		guideRootLayout = (FrameLayout) findViewById(R.id.head_layout);
		backButton = (ImageView) findViewById(R.id.emotion_face_edit_back);
		backButton.setOnClickListener(this);
		okButton = (Button) findViewById(R.id.emotion_face_edit_ok);
		okButton.setOnClickListener(this);
		headView = (EmotionHeadView) findViewById(R.id.faceview);
		nickNameHintView = (EditText) findViewById(R.id.emotion_face_nickname);
		headContainer = (RelativeLayout) findViewById(R.id.head);
		sexWomanButton = (ImageView) findViewById(R.id.sex_woman);
		sexManButton = (ImageView) findViewById(R.id.sex_man);
		partsLayout = (EmotionHeadeditBottomLayout) findViewById(R.id.emotion_head_parts_view);
		nickName = (EditText) findViewById(R.id.emotion_face_nickname);
		nickName.setCursorVisible(cursorVisible);
		partsLayout.setOnClickHeadPartListener(this);
		sexWomanButton.setOnClickListener(this);
        sexManButton.setOnClickListener(this);
	}

	/**
	 * Replaces the empty maps and list created at construction with whatever the application's
	 * data model returns.
	 */
	private void loadHeadData() {
		EmotionApplication app = (EmotionApplication) getApplication();
		allParts = app.dataModel.getCategoryMap();
		savedHeads = app.dataModel.getHeadConfigs();
		defaultHeads = app.dataModel.getHeadConfigMap();
	}

	private void setupHeadViews() {
		// Color.parseColor throws IllegalArgumentException for an unparseable string, so the
		// background must be a color string such as "#FF8800". An empty or missing value keeps the
		// layout's own background.
		if (headCard != null && !TextUtils.isEmpty(headCard.getBackground())) {
			int color = Color.parseColor(headCard.getBackground());
			headContainer.setBackgroundColor(color);
			headView.setFaceColor(color);
		}
		// With a saved head, its sex drives both the sex buttons and the category set in the parts
		// panel. Otherwise sex 0 and the default head at key 0 are used.
		if (savedHeads.size() != 0) {
			headView.initDefaultAndSavedData(defaultHeads, savedHeads.get(0));
			nickName.setText(savedHeads.get(0).getName());
			selectSex(savedHeads.get(0).getSex());
			partsLayout.setCurrentHead(savedHeads.get(0));
			partsLayout.setAllParts(allParts.get(savedHeads.get(0).getSex()));
		} else {
			headView.initDefaultAndSavedData(defaultHeads, null);
			partsLayout.setCurrentHead(defaultHeads.get(0));
			partsLayout.setAllParts(allParts.get(0));
			selectSex(0);
		}
		nickNameHintView.setHint(R.string.emtion_face_edit_text_hint);
		nickNameHintView.setOnClickListener(new FocusClickListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restores the parts-panel tab stored by onPause, so the selected category survives
		// leaving and reopening the screen.
		int position = EmotionPreferences.getInstance(this)
				.getHeadPartsTypePosition();
		partsLayout.setCurPosition(position);

	}

	@Override
	protected void onPause() {
		super.onPause();
		EmotionPreferences.getInstance(this).setHeadPartsTypePosition(partsLayout.getCurPosition());
	}

	@Override
	protected void onDestroy() {
		// Hides the keyboard and recycles the head view's bitmaps before super.onDestroy tears the
		// activity down.
		hideKeyboard(nickName);
		headView.recyleHeadsBitmap();
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {

		// selectWoman and selectMan disable the chosen sex button, and disabled views get no
		// clicks. The sex cases therefore run only on an actual change of sex.
		switch (view.getId()) {

		case R.id.emotion_face_edit_back:
			handleBack();
			break;
		case R.id.emotion_face_edit_ok:
			trySave();
			break;
		case R.id.sex_woman:
			selectWoman();
			onValueChanged(0);
			break;
		case R.id.sex_man:
			selectMan();
			onValueChanged(1);
			break;
		}
	}

	/**
	 * Any nonzero sex, not only 1, selects man.
	 */
	private void selectSex(int sex) {
		if (sex == 0) {
			selectWoman();
		} else {
			selectMan();
		}
	}

	private void selectWoman() {
		// Disabling the current choice blocks selecting it again. The other button is re-enabled
		// and reset to its normal image.
		sexWomanButton.setEnabled(false);
		sexWomanButton
				.setImageResource(R.drawable.emotion_face_edit_woman_selected);
		sexManButton.setEnabled(true);
		sexManButton.setImageResource(R.drawable.sex_change_btn_man);
	}

	private void selectMan() {
		sexManButton.setEnabled(false);
		sexManButton
				.setImageResource(R.drawable.emotion_face_edit_man_selected);
		sexWomanButton.setEnabled(true);
		sexWomanButton.setImageResource(R.drawable.sex_change_btn_woman);
	}

	private void trySave() {
		// checkInterval returns -1 to reject the click, and any other value becomes the new
		// lastClickTime. On a failed save the activity stays open and fromWhere is left unchanged.
		long l = EmotionUtils.checkInterval(lastClickTime);
		if (l == -1)
			return;
		lastClickTime = l;

		if (saveHead()) {
			fromWhere = "save";
			reportFinish();
			finish();
		}
	}

	@Override
	public void onValueChanged(int value) {

		// The head view applies the sex first. The panel then reads getSavedHead and receives that
		// sex's categories.
		headView.updateViewBecauseSexChange(value);
		partsLayout.setCurrentHead(headView.getSavedHead());
		partsLayout.setAllParts(allParts.get(value));

	}

	@Override
	public void onChanged() {
	}

	@Override
	public void onHeadPartClick(HeadPart part) {
		headView.updateViewBecausePartChange(part);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Consumes back, and other keys get the default handling. While the guide is showing,
		// back only dismisses it.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (null == newbieGuideLayer) {
				handleBack();
			} else {
				dismissGuideLayer(guideRootLayout, "newbieGuideEditHeadView");
			}

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void handleBack() {
		long l = EmotionUtils.checkInterval(lastClickTime);
		if (l == -1)
			return;
		lastClickTime = l;

		onBackAction();
	}

	/**
	 * The nickname is compared with all whitespace stripped, so " Tom " typed over a saved "Tom"
	 * counts as unchanged. With head and name both unchanged the screen finishes at once with save
	 * flag 1; otherwise the dialog decides.
	 */
	private void onBackAction() {
		String nickname = "";
		if (nickName.getText() != null) {
			nickname = getNickName();
		}
		boolean isHeadDifferent = headView.getIsHeadDifferent();
		boolean isNickNameDifferent = false;
		// With a non-empty saved name, any change counts as different. Otherwise a typed name
		// counts as different, so the dialog appears; an empty field does not.
		if (null != savedHeads && savedHeads.size() != 0 && !TextUtils.isEmpty(savedHeads.get(0).getName())) {
			if (!nickname.equals(savedHeads.get(0).getName())) {
				isNickNameDifferent = true;
			}
		} else if (!TextUtils.isEmpty(nickname)) {
			isNickNameDifferent = true;
		}
		
		Log.v(LOG_TAG, "askIsReallyBack isHeadDifferent:" + isHeadDifferent +
				(" isNickNameDifferent:" + isNickNameDifferent));

		if (!isHeadDifferent && !isNickNameDifferent) {
			finishNotSaved(nickname);
		} else {
			showExitDialog(nickname);
		}
		// Runs in both branches. When the dialog is shown the activity is not finished here, and
		// each dialog listener calls playExitAnim again after calling finish.
		playExitAnim();
	}

	/**
	 * overridePendingTransition takes effect only when called right after finish. Without a smart
	 * bar, the outgoing screen uses the headedit_to_scene animation.
	 */
	public void playExitAnim() {
		if (SmartBarUtils.hasSmartBar()) {
			overridePendingTransition(R.anim.keep,
					android.R.anim.fade_out);
		} else {
			overridePendingTransition(R.anim.keep,
					R.anim.headedit_to_scene);
		}
	}

	/**
	 * The save extra set to 1 marks a return without saving; saveHead sends 0.
	 */
	private void finishNotSaved(String nickname) {
		setResultData(nickname, 1);
		fromWhere = "backNotSave";
		reportFinish();
		finish();
	}

	/**
	 * Removes every whitespace character, inner ones too: " Tom Lee " becomes "TomLee".
	 */
	private String getNickName() {
		return nickName.getText().toString().replaceAll("\\s", "");
	}

	private void showExitDialog(final String nickname) {
		EmotionDialog.Builder dialogBuilder = new EmotionDialog.Builder(
				EmotionHeadEditActivity.this);
		dialogBuilder.setTitle(R.string.emotion_head_prompt);
		dialogBuilder.setMessage(R.string.emotion_head_is_save);
		dialogBuilder.setPositiveButton(R.string.emotion_head_confirm,
				new SaveDialogListener(this));
		// The cancel listener gets the nickname computed when back was pressed instead of reading
		// the field again.
		dialogBuilder.setNegativeButton(R.string.cancel,
				new CancelDialogListener(this, nickname));
		Dialog dialog = dialogBuilder.create();
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.animStyle);
		dialog.show();

	}

	/**
	 * Nothing is written unless validation passes. The result intent is set first, and thumbnails
	 * are written before the config is inserted. HeadProducer caches are then cleared, and the
	 * headChange broadcast goes out last, after the new head is stored. Returns false when the
	 * nickname is rejected.
	 */
	final boolean saveHead() {
		if (validateNickName()) {
			String nicknameCopy = getNickName();
			setResultData(nicknameCopy, 0);
			reportNickName(nicknameCopy);
			saveThumbnails();
			persistHead();
			HeadProducer.getInstance(this).clearCaches();
			broadcastHeadChange();
			return true;
		}
		return false;
	}

	private void broadcastHeadChange() {
		Intent intent = new Intent();
		intent.setAction("com.pritevik.emotion.headChange");
		sendBroadcast(intent);
	}

	private void persistHead() {
		HeadConfig saveHead = headView.getSavedHead();
		// Copies the first saved head's id onto the new config, so the insert carries the existing
		// id. With no saved head, the id stays as getSavedHead returned it.
		if (savedHeads.size() != 0) {
			saveHead.setId(savedHeads.get(0).getId());
		}
		reportPartsChange(saveHead.parts);
		saveHead.setName(!TextUtils.isEmpty(nickName.getText()) ? getNickName()
				: "");
		saveHead.setTime(System.currentTimeMillis());

		// 表头持久化
		ContentResolver cr = EmotionHeadEditActivity.this.getContentResolver();
		EmotionInteractive.getInstance(EmotionHeadEditActivity.this)
				.insertEditSet(saveHead, cr);
		EmotionApplication app = (EmotionApplication) getApplication();
		app.dataModel.clearHeadConfigs();
	}

	/**
	 * Maps each part's type to its id, both as strings: type 3 with id 12 gives {"3":"12"}. A
	 * later part with the same type overwrites the earlier entry.
	 */
	private void reportPartsChange(ArrayList<HeadPart> parts) {
		JSONObject partsSetting = new JSONObject();
		for(int i = 0; i < parts.size(); i++) {
			String partType = "" + parts.get(i).getType();
			String patId = "" + parts.get(i).getId();
			try {
				partsSetting.put(partType, patId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		StatisticsData
				.sendData(this, 3, partsSetting);
	}

	/**
	 * Each compound bitmap, when present, is written under a fixed file name and then recycled, so
	 * it cannot be drawn after this call. A null bitmap is skipped.
	 */
	private void saveThumbnails() {
		Bitmap compoundThumbBitmap = headView.getCompoundThumbHead();
		if (null != compoundThumbBitmap) {
			StorageUtils.writeBitmapFile(this,
					"saved_head", compoundThumbBitmap);
			EmotionUtils.recycleBitmap(compoundThumbBitmap);
		}

		Bitmap compoundRetinaBitmap = headView.getCompoundRetinaHead();
		if (null != compoundRetinaBitmap) {

			StorageUtils.writeBitmapFile(this,
					"saved_Retina_head",
					compoundRetinaBitmap);
			EmotionUtils.recycleBitmap(compoundRetinaBitmap);
		}
		System.gc();
	}

	private void reportNickName(String nickname) {
		StatisticsData.sendData(EmotionHeadEditActivity.this,
				2, nickname);
	}

	/**
	 * Fails when the field is empty or EmotionUtils.isNotBlank rejects its text. The field then
	 * shakes, the cursor appears, and the keyboard opens 500 ms later.
	 */
	private boolean validateNickName() {
		boolean isNickNameValidate = true;
		if (TextUtils.isEmpty(nickName.getText())
				|| !EmotionUtils.isNotBlank(nickName.getText().toString())) {
			EmotionUtils.shakeView(nickName);
			nickName.startAnimation(nickName.getAnimation());
			isNickNameValidate = false;
			delayShowKeyboard();
			cursorVisible = true;
			nickName.setCursorVisible(cursorVisible);
		}
		return isNickNameValidate;
	}

	/**
	 * Activity.onTouchEvent receives only touches that no view handled. Tapping empty space
	 * therefore hides the keyboard and cursor and restores the hint that FocusClickListener
	 * cleared.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.v(LOG_TAG, "onTouchEvent");
		cursorVisible = false;
		nickName.setCursorVisible(cursorVisible);
		hideKeyboard(nickName);
		nickName.setHint(R.string.emtion_face_edit_text_hint);
		return super.onTouchEvent(event);
	}

	private void hideKeyboard(View view) {

		// Errors from the input method service are logged and swallowed, so callers such as
		// onDestroy carry on.
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			Log.v(LOG_TAG, "hideInputMethod e:" + e);
		}
	}

	private void delayShowKeyboard() {
		// The Handler is created on the calling UI thread, so ShowKeyboardTask runs on that thread
		// after 500 ms.
		Handler handler = new Handler();
		handler.postDelayed(new ShowKeyboardTask(this), 500);
	}

	void showKeyboard(View view) {
		view.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(view, 0);
	}

	/**
	 * isFromBack is 0 after a save and 1 when leaving without saving. The caller receives it as
	 * the save extra, with RESULT_OK in both cases.
	 */
	void setResultData(String nickName, int isFromBack) {
		Intent intent = new Intent();
		intent.putExtra("nickName", nickName);
		intent.putExtra("save", isFromBack);
		setResult(RESULT_OK, intent);
	}

	final void reportFinish() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("fromWhere", fromWhere);
		// This check uses the raw field, so text made only of spaces reports "have", even though
		// getNickName would strip it to empty.
		if (TextUtils.isEmpty(nickName.getText())) {
			map.put("nickName", "notHave");
		} else {
			map.put("nickName", "have");
		}
		StatisticsData.reportEventMap(this,
				map, "FaceToBrowse", 1);
	}

	private void showGuide() {
		showGuideLayer(guideRootLayout, "newbieGuideEditHeadView",
				R.drawable.newbie_guide_head);
		Log.v(LOG_TAG, "showGuide");
	}
   
	/**
	 * Shows the guide only when the resource value head_show_guide_version differs from the stored
	 * version. Any earlier layer is removed first, so at most one overlay sits in the container.
	 * Tapping the overlay stores the version through GuideClickListener, which hides the guide
	 * until the resource value changes.
	 */
	void showGuideLayer(final ViewGroup container, String guideKey, int guideId) {
		EmotionPreferences pref = EmotionPreferences.getInstance(this);
		if (null != pref) {
			Resources res = getResources();
			final int holderGuideVersion = res.getInteger(R.integer.head_show_guide_version);
			if (holderGuideVersion != EmotionPreferences.getInstance(this).getHeadGuideVersion()) {
				container.removeView(newbieGuideLayer);
				newbieGuideLayer = null;
				newbieGuideLayer = new FrameLayout(this);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				newbieGuideLayer.setLayoutParams(params);
				container.addView(newbieGuideLayer);
				newbieGuideLayer.setBackgroundResource(guideId);
				newbieGuideLayer.setOnClickListener(new GuideClickListener(this, holderGuideVersion, container));
			}
		}
	}

	/**
	 * Back-key dismissal clears the flag named by guideKey. Unlike tapping the overlay, it stores
	 * no guide version.
	 */
	void dismissGuideLayer(ViewGroup container, String guideKey) {
		EmotionPreferences pref = EmotionPreferences.getInstance(this);
		if (null != pref) {
			pref.clearFlag(guideKey);
		}
		guideRootLayout.removeView(newbieGuideLayer);
		newbieGuideLayer = null;
	}
}
