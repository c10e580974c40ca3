/*
 * Produces head bitmaps for emotion cards and passes them to CardHeadCompositor. A single lazily
 * built instance holds static renderers: one compound renderer for the editable body head, and two
 * expression renderers, one for expression heads and one for text heads. getHeadForUpdate chooses
 * a renderer by the item's class and expression id, tints the result from the renderer's source
 * colour to the item's colour, and falls back to the tinted default body. It records whether an
 * expression head was drawn, and getHeadForDisplay reads that flag, so it depends on
 * getHeadForUpdate having run first for the same item.
 */
package com.pritevik.emotion.headrender;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.pritevik.emotion.R;
import com.pritevik.emotion.cardedit.model.Expression;
import com.pritevik.emotion.data.EmotionPreferences;
import com.pritevik.emotion.db.expression.ExpressionDb;
import com.pritevik.emotion.headedit.model.HeadConfig;
import com.pritevik.emotion.headedit.model.HeadPart;
import com.pritevik.emotion.compound.head.EmotionCompoundHead;
import com.pritevik.emotion.compound.head.HeadWithExpressionCompound;
import com.pritevik.emotion.compound.head.HeadWithExpressionThumbnail;
import com.pritevik.emotion.compound.head.LargeHeadCompound;
import com.pritevik.emotion.compound.head.ThumbnailHeadCompound;
import com.pritevik.emotion.model.EmotionItem;
import com.pritevik.emotion.util.BitmapHelper;
import com.pritevik.emotion.util.EmotionUtils;
import com.pritevik.emotion.util.ScreenUtils;

import java.util.HashMap;

public class HeadProducer {

	private static final String TAG = "ProduceHead";

	private static HeadProducer instance = null;

	private static ThumbnailHeadCompound cardRenderer = null;
	private static LargeHeadCompound pictureRenderer = null;
	private static EmotionCompoundHead compoundRenderer;
	private static HeadWithExpressionThumbnail frameRenderer = null;
	private static HeadWithExpressionCompound textRenderer = null;
	private static CardHeadCompositor cardHeadCompositor = null;
	private static Context appContext = null;
	/**
	 * Whether the last getHeadForUpdate drew an expression head, so the renderers hold its
	 * display head.
	 */
	private boolean expressionHeadRendered = false;
	private HeadProducer() {

	}

	/**
	 * The renderers and the stored context are set up only on the first call; later calls ignore
	 * the context they pass. The first call also clears both expression caches.
	 */
	public static synchronized HeadProducer getInstance(Context context) {
		if (instance == null) {
			instance = new HeadProducer();
			appContext = context.getApplicationContext();
			float hw = ScreenUtils.getWidthScale(context
					.getApplicationContext());
			float hh = ScreenUtils.getHeightScale(context
					.getApplicationContext());
			cardRenderer = new ThumbnailHeadCompound(hw, hh,
					context.getApplicationContext());
			frameRenderer = new HeadWithExpressionThumbnail(hw, hh,
					context.getApplicationContext());
			pictureRenderer = new LargeHeadCompound(hw, hh,
					context.getApplicationContext());
			textRenderer = new HeadWithExpressionCompound(hw, hh,
					context.getApplicationContext());
			cardHeadCompositor = new CardHeadCompositor();
			compoundRenderer = new EmotionCompoundHead(hw, hh,
					context.getApplicationContext());
			instance.clearCaches();
		}
		return instance;
	}

	public void setHeadConfig(HashMap<Integer, HeadConfig> configCache,
			HeadConfig editConfig) {
		compoundRenderer.updateHeadsData(configCache, editConfig);
	}

	public void updateHeadPart(HeadPart part) {
		compoundRenderer.updateViewBecausePartChange(part);
	}

	public void setHeadStyle(int sex) {
		compoundRenderer.setSex(sex);
	}

	public Bitmap getHeadBitmap() {
		return compoundRenderer.getComposedHead();
	}

	public Bitmap getMaskBitmap() {
		return compoundRenderer.getScaledHeadBitmap();
	}

	public Bitmap getScaledHead(int scaledWidth, int scaledHeight) {
		return compoundRenderer.getScaledHead(scaledWidth, scaledHeight);
	}

	/**
	 * Replaces the renderer's source color with the item's extra color; an item without one keeps
	 * the source color. Either string failing to parse throws.
	 */
	private Bitmap tintHead(EmotionItem item) {
		// tintHead reads the preview that updateFromExpression produced, so it must run after that
		// call.
		Bitmap rawHead = frameRenderer.getPreview();
		String itemColorName = item.getBackground();
		int srcColor = Color.parseColor(frameRenderer.getColorName());
		int tintColor = EmotionUtils.isEmptyString(itemColorName) ? srcColor : Color.parseColor(itemColorName);
		Bitmap renderedHead = BitmapHelper.tintBitmap(rawHead, srcColor,
				tintColor);
		return renderedHead;
	}

	private void clearHeadCache() {
		frameRenderer.resetHeads();
	}

	/**
	 * render the expression head and tint it with the item's color
	 * 
	 * @param item
	 *            the card item
	 */
	private synchronized Bitmap renderHeadEmotion(EmotionItem item) {
		// The renderer is given the item's config even when the expression then proves unusable
		// and null is returned.
		frameRenderer.setEmotionConfig(item);
		Bitmap newHead = null;
		int flag = item.getExpressionId();
		Expression exp = ExpressionDb.getInstance(appContext).getExpression(
				flag);
		// A null expression, or one with neither a front nor a back thumbnail asset, yields null, and
		// the caller then falls back to the default head.
		boolean enabled = isHeadEnabled(exp);
		if (!enabled) {
			newHead = null;
		} else {
			frameRenderer.updateFromExpression(exp);
			newHead = tintHead(item);
		}
		return newHead;

	}

	public boolean isHeadEnabled(Expression exp) {
		// A null expression is treated as disabled. Otherwise the expression is enabled when
		// either of its thumbnails exists as a text asset.
		boolean enabled = false;
		if (exp != null) {
			String frontThumbnail = exp.getFrontThumbnail();
			String backThumbnail = exp.getBackThumbnail();
			enabled = EmotionUtils.hasTextAsset(appContext, frontThumbnail)
					|| EmotionUtils.hasTextAsset(appContext, backThumbnail);
		}
		return enabled;
	}

	/**
	 * Unlike isHeadEnabled, this checks the front and back images as resource assets.
	 */
	public boolean isTextEnabled(Expression exp) {
		boolean enabled = false;
		if (exp != null) {
			String frontImage = exp.getFrontImage();
			String backImage = exp.getBackImage();
			enabled = EmotionUtils.hasResourceAsset(appContext, frontImage)
					|| EmotionUtils.hasResourceAsset(appContext, backImage);
		}
		return enabled;
	}

	private Bitmap tintTextHead(EmotionItem item) {
		Bitmap rawHead = textRenderer.getPreview();
		String itemColorName = item.getBackground();
		int srcColor = Color.parseColor(textRenderer.getColorName());
		int tintColor = EmotionUtils.isEmptyString(itemColorName) ? srcColor : Color.parseColor(itemColorName);
		Bitmap renderedHead = BitmapHelper.tintBitmap(rawHead, srcColor,
				tintColor);
		return renderedHead;
	}

	private void clearTextCache() {
		textRenderer.resetHeads();
	}

	private synchronized Bitmap renderTextHead(EmotionItem item) {
		// This mirrors renderHeadEmotion, but uses the text renderer and checks the expression's
		// images through isTextEnabled. A null result makes the caller fall back to the default
		// head.
		textRenderer.setEmotionConfig(item);
		Bitmap newHead = null;
		int flag = item.getExpressionId();
		Expression exp = ExpressionDb.getInstance(appContext).getExpression(
				flag);
		boolean enabled = isTextEnabled(exp);
		if (!enabled) {
			newHead = null;
		} else {
			textRenderer.updateFromExpression(exp);
			newHead = tintTextHead(item);
		}
		return newHead;
	}

	private Bitmap getEmotionHead() {
		return frameRenderer.getHeadWithColor();
	}

	private Bitmap getTextHead() {
		return textRenderer.getHeadWithColor();
	}

	/**
	 * The body bitmap is tinted from the preferred head fill colour to the item's colour; with no
	 * item colour, the source and target colours are the same.
	 */
	public Bitmap buildDefaultHead(EmotionItem item) {
		String itemColorName = item.getBackground();
		int srcColor = Color.parseColor(EmotionPreferences
				.getInstance(appContext).getHeadFillColor());
		int tintColor = EmotionUtils.isEmptyString(itemColorName) ? srcColor : Color.parseColor(itemColorName);
		Bitmap head = compoundRenderer.buildBodyBitmap(item);
		head = BitmapHelper.tintBitmap(head, srcColor, tintColor);
		return head;
	}

	/**
	 * clear the cached expression heads
	 */
	public void clearCaches() {
		clearTextCache();
		clearHeadCache();
	}

	/**
	 * make a new head for the card, falling back to the default head
	 * 
	 * @param item
	 * @return
	 */
	public Bitmap getHeadForUpdate(EmotionItem item) {
		Log.v(TAG, "getHeadForUpdate card.getId():" + item.getId()
				+ " card.getExpressionId()" + item.getExpressionId());

		Bitmap head = null;
		// Class 0 draws an expression head and class 1 draws a text head. Any other class with an
		// expression id above zero leaves head null, so the flag is false and the default head is
		// used. Example: id 5 with class 2 gives the default head.
		int index = item.getClasses();
		if (item.getExpressionId() > 0) {
			if (index == 0) {
				head = renderHeadEmotion(item);
			} else if (index == 1) {
				head = renderTextHead(item);
			}
			expressionHeadRendered = head != null;
			if (head == null) {
				head = buildDefaultHead(item);
			}
		} else {
			expressionHeadRendered = false;
			head = buildDefaultHead(item);
		}
		return head;
	}

	/**
	 * get the head for card display from the cached heads. When getHeadForUpdate fell back to the
	 * default head, the placeholder of that default head is used.
	 * 
	 * @param item
	 * @return
	 */
	public Bitmap getHeadForDisplay(EmotionItem item) {
		Bitmap head = null;
		int index = item.getClasses();
		int flag = item.getExpressionId();
		// The cached head is used only when the last getHeadForUpdate drew an expression head and
		// this item's id and class select the same renderer.
		if (expressionHeadRendered && flag > 0 && index == 0) {
			head = getEmotionHead();
		} else if (expressionHeadRendered && flag > 0 && index == 1) {
			head = getTextHead();
		} else {
			head = buildPlaceholderHead(item);
		}
		return head;
	}

	private Bitmap buildPlaceholderHead(EmotionItem card) {
		// The cached body is tinted from the head fill colour to the pressed-head colour resource,
		// so it serves as the placeholder.
		int replacedColor = Color.parseColor(EmotionPreferences.getInstance(
				appContext).getHeadFillColor());
		int tintColor = appContext.getResources().getColor(
				R.color.emotion_head_pressed_head_color);
		Bitmap placeHolderHead = compoundRenderer.getBodyCache();
		placeHolderHead = BitmapHelper.tintBitmap(placeHolderHead,
				replacedColor, tintColor);
		return placeHolderHead;
	}

	public Bitmap composeCardHead(EmotionItem item) {
		int index = item.getClasses();
		Bitmap head = null;
		// Class 2 cards get no head, so compose receives null for the head.
		if (2 != index) {
			head = getHeadForUpdate(item);
		}
		String background = item.getThumbnail().toString();
		Bitmap card = EmotionUtils.loadBitmapFromLocalUrl(background, null);
		// If the card image does not load and comes back null, compose returns null and the head
		// is neither scaled nor recycled.
		return cardHeadCompositor.compose(appContext, card, item, head);
	}

	public boolean isPartsChanged() {
		return compoundRenderer.isPartsChanged();
	}

	public HeadConfig getHeadEdit() {
		HeadConfig current = compoundRenderer.buildCurrentHead();
		return current;
	}

	public void release() {
		// Only the compound renderer's heads are recycled here; recycle handles the two expression
		// renderers.
		compoundRenderer.recycleHeadsBitmap();
	}

	public void recycle() {
		textRenderer.recycleHeadsBitmap();
		frameRenderer.recycleHeadsBitmap();
	}
}
