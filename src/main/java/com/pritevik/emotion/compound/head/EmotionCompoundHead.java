/*
 * Builds and edits a composed avatar head from layered part images, keeping one map of loaded part
 * bitmaps per sex (0 and 1), keyed by front or back image id. updateHeadsData fills both maps from
 * a saved head and the per-sex default heads. Part edits then add or remove entries in the current
 * sex's map, and a failed load falls back to the default part of the same type. Composition draws
 * a map's bitmaps in ascending key order onto a fixed-size canvas, then scales the result to the
 * view size or to the emotion config's edit area. buildCurrentHead and isPartsChanged turn the
 * current map into, and compare it with, a semicolon-joined id string.
 */
package com.pritevik.emotion.compound.head;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.pritevik.emotion.R;
import com.pritevik.emotion.data.EmotionPreferences;
import com.pritevik.emotion.headedit.model.HeadConfig;
import com.pritevik.emotion.headedit.model.HeadPart;
import com.pritevik.emotion.headedit.model.PartRenderData;
import com.pritevik.emotion.model.EmotionItem;
import com.pritevik.emotion.util.BitmapHelper;
import com.pritevik.emotion.util.EmotionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class EmotionCompoundHead {
	private static final String TAG = "EmotionCompoundHead";
	/**
	 * Canvas size in pixels for composing the retina layers, and the reference view size that
	 * scaleToConfig uses for the head.
	 */
	protected static final float HEAD_WIDTH = 360;
	protected static final float HEAD_HEIGHT = 360;
	protected static final boolean FLAG_ON = true;
	protected static final boolean FLAG_OFF = false;
	private static final int NO_ID = HeadPart.ID_NONE;
	private static final String SEPARATOR = ";";
	/**
	 * Canvas size for composing the full-size part layers, and the source size for a class 1 body.
	 */
	private static final float BODY_WIDTH = 864;
	private static final float BODY_HEIGHT = 864;

	/**
	 * Target view size for scaled output, set once in the constructor.
	 */
	protected float width;
	protected float height;

	/**
	 * Selects which map in partsBySex that edits and getParts use; set from the saved or default
	 * head and by setSex.
	 */
	protected int sex;
	protected Context context;
	protected Bitmap headBitmap;
	protected Bitmap bodyBitmap;
	protected HeadConfig headData;
	/**
	 * Part layers per sex, keyed by front or back image id, so a part with both images occupies
	 * two entries. These same instances are stored in partsBySex, so changes through either
	 * reference are shared, and updateHeadsData clears them rather than replacing them.
	 */
	protected HashMap<Integer, PartRenderData> zeroSexParts = new HashMap<Integer, PartRenderData>();
	protected HashMap<Integer, PartRenderData> oneSexParts = new HashMap<Integer, PartRenderData>();
	/**
	 * Default head for each sex, read for fallback parts and for a sex that has no saved head.
	 */
	protected HashMap<Integer, HeadConfig> headsBySex;
	protected HashMap<Integer, HashMap<Integer, PartRenderData>> partsBySex = new HashMap<Integer, HashMap<Integer, PartRenderData>>();

	protected EmotionItem emotionConfig = null;

	public EmotionCompoundHead(float width, float height, Context context) {
		setContext(context);
		this.width = width;
		this.height = height;
	}

	/**
	 * Rebuilds both sex maps from scratch, and clearing first keeps parts that are absent from the
	 * new heads from lingering. headsBySex must hold the default head for every sex whose map is
	 * not taken from headData.
	 */
	public void updateHeadsData(HashMap<Integer, HeadConfig> headsBySex,
			HeadConfig headData) {
		Log.v(TAG, "updateHeadsData clear time begin:"
				+ System.currentTimeMillis());
		oneSexParts.clear();
		zeroSexParts.clear();
		partsBySex.clear();
		Log.v(TAG, "updateHeadsData clear time end:" + System.currentTimeMillis());
		Log.v(TAG, "updateHeadsData data time begin:"
				+ System.currentTimeMillis());
		setHeadsData(headsBySex, headData);
		initHeads(headData);
		Log.v(TAG, "updateHeadsData data time end:" + System.currentTimeMillis());
	}

	private void setContext(Context context) {
		this.context = context;
	}

	private void setHeadsData(HashMap<Integer, HeadConfig> headsBySex,
			HeadConfig headData) {
		this.headsBySex = headsBySex;
		this.headData = headData;
	}

	/**
	 * With no saved head, the sex comes from the default head stored under key 0.
	 */
	private void initHeads(HeadConfig headData) {
		if (headData != null) {
			setSexFromHead(headData);
			initHeadsBySavedHeadSex(headData);
		} else {
			setSexFromHead(headsBySex.get(0));
			initHeadsByDefaultHeadSex();
		}
	}

	private void setSexFromHead(HeadConfig headData) {
		sex = headData.getSex();
	}

	private void initHeadsBySavedHeadSex(HeadConfig headData) {
		Log.v(TAG, "initHeadsBySavedHeadSex");
		HeadConfig zeroSexHead;
		HeadConfig oneSexHead;
		boolean zeroSexIsDefault;
		boolean oneSexIsDefault;
		// The saved head replaces the default head of its own sex
		if (headData.getSex() == 0) {
			oneSexHead = headsBySex.get(1);
			zeroSexHead = headData;
			oneSexIsDefault = FLAG_ON;
			zeroSexIsDefault = FLAG_OFF;
		} else {
			oneSexHead = headData;
			zeroSexHead = headsBySex.get(0);
			oneSexIsDefault = FLAG_OFF;
			zeroSexIsDefault = FLAG_ON;
		}
		// The saved head gets FLAG_OFF so its unloadable parts fall back to defaults.
		// findDefaultPart looks those up under sex, which setSexFromHead has already set to the
		// saved head's sex.
		updatePartMap(oneSexParts, oneSexHead, oneSexIsDefault);
		updatePartMap(zeroSexParts, zeroSexHead, zeroSexIsDefault);
		partsBySex.put(1, oneSexParts);
		partsBySex.put(0, zeroSexParts);
		System.gc();
	}

	private void initHeadsByDefaultHeadSex() {
		Log.v(TAG, "initHeadsByDefaultHeadSex");
		HeadConfig oneSexHead = headsBySex.get(1);
		HeadConfig zeroSexHead = headsBySex.get(0);
		updatePartMap(oneSexParts, oneSexHead, FLAG_ON);
		updatePartMap(zeroSexParts, zeroSexHead, FLAG_ON);
		partsBySex.put(1, oneSexParts);
		partsBySex.put(0, zeroSexParts);
	}

	/**
	 * Loads every part of head into parts, and isDefaultHead passes through to enable or disable
	 * fallback.
	 */
	private void updatePartMap(HashMap<Integer, PartRenderData> parts,
			HeadConfig head, boolean isDefaultHead) {
		ArrayList<HeadPart> defaultParts = head.parts;
		Log.v(TAG, "updatePartMap-------begin");
		for (int i = 0; i < defaultParts.size(); i++) {
			updatePart(parts, defaultParts.get(i), isDefaultHead);
		}
		Log.v(TAG, "updatePartMap-------end");
	}

	/**
	 * Parts chosen by the user count as non-default, so a failed load falls back to the default of
	 * that type.
	 */
	private void addPart(HashMap<Integer, PartRenderData> parts,
			HeadPart headPart) {
		updatePart(parts, headPart, FLAG_OFF);
	}

	/**
	 * A part with neither image leaves the map unchanged. Otherwise the front and back layers are
	 * updated independently, each under its own id.
	 */
	protected void updatePart(HashMap<Integer, PartRenderData> parts,
			HeadPart headPart, boolean isDefaultHead) {
		String frontUrl = headPart.getFrontImage();
		String backUrl = headPart.getBackImage();
		int frontId = headPart.getFrontId();
		int backId = headPart.getBackId();
		if (TextUtils.isEmpty(frontUrl) && TextUtils.isEmpty(backUrl)) {
			return;
		}
		updateFrontRetinaImage(parts, headPart, isDefaultHead, frontUrl,
				frontId);
		updateBackRetinaImage(parts, headPart, isDefaultHead, backUrl,
				backId);
	}

	/**
	 * Replaces the layer under id with the loaded front image, or removes that layer when the part
	 * has no front image. If no bitmap is obtained even after fallback, the existing entry under
	 * id is kept. The entry stays keyed by the given id even when its data comes from the fallback
	 * part.
	 */
	protected void updateFrontRetinaImage(HashMap<Integer, PartRenderData> parts, HeadPart part,
			boolean isDefaultHead, String retinaUrl, int id) {
		Log.v(TAG, "updateFrontRetinaImage part.getId()1:" + part.getId());
		if (!TextUtils.isEmpty(retinaUrl)) {
			PartRenderData partData = new PartRenderData();
			Bitmap retinaBitmap = loadBitmap(retinaUrl);
			// A part that cannot be loaded falls back to the default part of the same type
			if (retinaBitmap == null && FLAG_OFF == isDefaultHead) {
				part = findDefaultPart(part);
				retinaBitmap = loadBitmap(part.getFrontImage());
			}
			
			Log.v(TAG, "updateFrontRetinaImage part.getId()2:" + part.getId());
			Log.v(TAG, "updateFrontRetinaImage bitmap:" + retinaBitmap);
			if (retinaBitmap != null) {
				partData.bitmap = retinaBitmap;
				partData.x = part.getFrontX();
				partData.y = part.getFrontY();
				partData.part = part;
				// Recycles the bitmap being replaced before put drops the only map reference to
				// it.
				releasePartBitmap(parts, id);
				parts.put(id, partData);
			}
		} else {
			releasePartBitmap(parts, id);
			parts.remove(id);
		}
	}

	/**
	 * Scans the current sex's default head and stops at the first part of the same type. That part
	 * is returned only if it has a front image; otherwise the given part comes back unchanged. The
	 * check uses the front image even when called for a back layer.
	 */
	protected HeadPart findDefaultPart(HeadPart part) {
		int type = part.getType();
		ArrayList<HeadPart> parts = headsBySex.get(sex).parts;
		for (int i = 0; i < parts.size(); i++) {
			HeadPart curPart = parts.get(i);
			if ( type == curPart.getType()) {
				if (!TextUtils.isEmpty(curPart.getFrontImage())) {
					part = curPart;
				}
				break;
			}
		}
		
		return part;
	}

	/**
	 * Same flow as the front variant, but for the back image and back position.
	 */
	protected void updateBackRetinaImage(HashMap<Integer, PartRenderData> parts, HeadPart part,
			boolean isDefaultHead, String retinaUrl, int id) {
		if (!TextUtils.isEmpty(retinaUrl)) {
			PartRenderData partData = new PartRenderData();
			Bitmap retinaBitmap = loadBitmap(retinaUrl);
			if (retinaBitmap == null && FLAG_OFF == isDefaultHead) {
				part = findDefaultPart(part);
				retinaBitmap = loadBitmap(part.getBackImage());
			}
			
			if (retinaBitmap != null) {
				partData.bitmap = retinaBitmap;
				partData.x = part.getBackX();
				partData.y = part.getBackY();
				partData.part = part;
				releasePartBitmap(parts, id);
				parts.put(id, partData);
			}
		} else {
			releasePartBitmap(parts, id);
			parts.remove(id);
		}
	}

	/**
	 * An empty or null path gives null without touching assets, and callers treat null as a failed
	 * load.
	 */
	protected Bitmap loadBitmap(String retinaUrl) {
		if (TextUtils.isEmpty(retinaUrl)) {
			return null;
		}
		return EmotionUtils.loadResourceAsset(context, retinaUrl);
	}
	
	/**
	 * Used for the retina layers in copyPartBitmaps, and loaded through loadTextAsset rather than
	 * loadResourceAsset.
	 */
	protected Bitmap loadThumbnailBitmap(String retinaUrl) {
		if (TextUtils.isEmpty(retinaUrl)) {
			return null;
		}
		Bitmap bitmap = EmotionUtils.loadTextAsset(context, retinaUrl);
		Log.v(TAG, "getThumbnBitmap bitmap:" + bitmap);
		return bitmap;
	}

	/**
	 * Recycles the bitmap under key but leaves the entry in the map; callers that replace or
	 * remove the entry do so afterwards. A missing map or key does nothing.
	 */
	protected void releasePartBitmap(
			HashMap<Integer, PartRenderData> parts, int key) {
		if(parts == null){
			return;
		}
		PartRenderData partData = parts.get(key);
		if (partData != null) {
			if (partData.bitmap != null && !partData.bitmap.isRecycled()) {
				partData.bitmap.recycle();
				partData.bitmap = null;
			}
		}
	}

	// Draws the part bitmaps onto a new bitmap in ascending key order
	protected Bitmap compoundBitmaps(int width, int height, HashMap<Integer, PartRenderData> parts) {
		Log.v(TAG, "create a new bitmap");
		Bitmap stackBitmap = null;
		// A null map yields null, not an empty bitmap.
		if (parts == null) {
			return stackBitmap;
		}
		Object[] keys = parts.keySet().toArray();
		// Keys are Integer ids, so the sort is numeric: a layer with a higher id is drawn later
		// and covers lower ones, e.g. id 30 over id 12.
		Arrays.sort(keys);

		int stackBitmapWidth = width;
		int stackBitmapHeight = height;
		Bitmap.Config stackConfig = Bitmap.Config.ARGB_8888;
		stackBitmap = Bitmap.createBitmap(stackBitmapWidth, stackBitmapHeight,
				stackConfig);
		PartRenderData partData;
		Bitmap bitmap;
		int x = 0;
		int y = 0;
		Canvas stackCanvas = null;
		stackCanvas = new Canvas(stackBitmap);
		for (int i = 0; i < keys.length; i++) {
			partData = parts.get(keys[i]);
			bitmap = partData.bitmap;
			x = partData.x;
			y = partData.y;
			Log.v(TAG, "compoundHeadBitmaps bitmap:" + bitmap);
			// Layers whose bitmap was recycled and nulled are skipped, so the new ARGB_8888 bitmap
			// stays transparent where they were.
			if (bitmap != null) {
				stackCanvas.drawBitmap(bitmap, x, y, null);
			}
		}
		if (stackCanvas != null) {
			stackCanvas.save(
				Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
						| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
						| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
						| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
			stackCanvas.restore();
		}
		
		return stackBitmap;
	}

	/**
	 * Frees every loaded layer but keeps the entries, so the id set seen by buildCurrentHead and
	 * isPartsChanged is unchanged while composition draws nothing for those layers.
	 */
	public void recycleHeadsBitmap() {
		recycleBitmaps(oneSexParts);
		recycleBitmaps(zeroSexParts);
		Log.v(TAG, "recyleHeadsBitmap");
	}

	private void recycleBitmaps(HashMap<Integer, PartRenderData> bitmaps) {
		if (bitmaps != null) {
			for (PartRenderData bitmap : bitmaps.values()) {
				if (bitmap != null) {
					EmotionUtils.recycleBitmap(bitmap.bitmap);
					bitmap.bitmap = null;
				}
			}
		}
	}

	/**
	 * Only switches which map is used and loads nothing, so the new sex must already be a key in
	 * partsBySex.
	 */
	public void setSex(int sex) {
		this.sex = sex;
	}

	/**
	 * A part carrying NO_ID means none was chosen for its type, so the existing part of that type
	 * is dropped. Any other part is loaded into the current sex's map, replacing entries that have
	 * the same ids.
	 */
	public void updateViewBecausePartChange(HeadPart part) {
		Log.v(TAG, "updateViewBecausePartChange id:" + part.getId());
		Log.v(TAG, "updateViewBecausePartChange back url:"
				+ part.getBackImage());
		if (part.getId() == NO_ID) {
			removeSelectedPart(part);
		} else {
			addPart(partsBySex.get(sex), part);
		}
		System.gc();
	}

	private void removeSelectedPart(HeadPart part) {
		int type = part.getType();
		removePartByType(partsBySex.get(sex), type);
	}

	private void removePartByType(HashMap<Integer, PartRenderData> parts, int type) {
		// The loop breaks right after removing, since iterating entrySet further after a direct
		// remove would throw ConcurrentModificationException. Only the first entry of the type is
		// handled, but both its front and back ids are removed.
		for (Map.Entry<Integer, PartRenderData> entry : parts.entrySet()) {
			HeadPart part = entry.getValue().part;
			if (part != null) {
				if (type == part.getType()) {
					releasePartBitmap(parts, part.getFrontId());
					releasePartBitmap(parts, part.getBackId());
					parts.remove(part.getFrontId());
					parts.remove(part.getBackId());
					break;
				}
			}
		}
	}

	public HashMap<Integer, PartRenderData> getParts() {
		return partsBySex.get(sex);
	}

	/**
	 * With no saved head, every state counts as changed.
	 */
	public boolean isPartsChanged() {
		return headData == null ? true : isPartsMismatch(headData.getData(),
				getParts());
	}

	/**
	 * Iterates in HashMap order, not sorted, so the id order in data is not fixed. A part with
	 * both layers is listed twice: entries 10 and 11 for part 7 plus entry 20 for part 3 give
	 * something like "7;7;3" and a parts list of three. The separator is left off only after the
	 * final key, so a null part in that last slot leaves a trailing separator.
	 */
	public HeadConfig buildCurrentHead() {
		HeadConfig headData = new HeadConfig();
		StringBuffer sb = new StringBuffer();
		ArrayList<HeadPart> parts = new ArrayList<HeadPart>();
		HashMap<Integer, PartRenderData> currentParts = getParts();
		Object[] keyId = currentParts.keySet().toArray();
		for (int keyIndex = 0; keyIndex < keyId.length; keyIndex++) {
			PartRenderData prd = currentParts.get(keyId[keyIndex]);
			HeadPart part = prd.part;
			if (part != null) {
				if(keyIndex == keyId.length - 1){
					sb.append(part.getId() + "");
				}else{
					sb.append(part.getId() + SEPARATOR);
				}
				parts.add(part);
			}
		}
		headData.setSex(sex);
		headData.parts = parts;
		headData.setData(sb.toString());
		return headData;
	}

	/**
	 * The saved item count must equal the entry count, so the duplicates from two-layer parts are
	 * counted. After that only membership is checked, so "7;3;3" matches entries for parts 7, 7
	 * and 3.
	 */
	private boolean isPartsMismatch(String headDataStr,
			HashMap<Integer, PartRenderData> parts) {
		if (TextUtils.isEmpty(headDataStr)) {
			return true;
		}
		Object[] keys =  parts.keySet().toArray();
		String[] items = headDataStr.split(SEPARATOR);
		if (items.length != keys.length) {
			return true;
		}
		for (int i = 0; i < keys.length; i++) {
			HeadPart part = parts.get(keys[i]).part;
			if (part != null) {
				// Each saved id is compared whole, so id 1 is not present in "12;30".
				if (!Arrays.asList(items).contains(part.getId() + "")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns null; previews come from getHeadPreview and getBodyPreview.
	 */
	public Bitmap getPreview() {
		return null;
	}

	public void setEmotionConfig(EmotionItem emotionConfig) {
		this.emotionConfig = emotionConfig;
	}

	/**
	 * emotionConfig must be set first. The third and fourth colon-separated fields of the edit
	 * area are the target size, and each is divided by the matching view size: "0:0:180:90" with a
	 * 360 by 360 view gives ratios 0.5 and 0.25. A null bitmap gives null.
	 */
	protected Bitmap scaleToConfig(Bitmap bitmap, float view_widht,
			float view_height) {
		String str = emotionConfig.getEditArea();
		String[] items = str.split(":");
		String width = items[2];
		String height = items[3];
		float width_dst = Integer.valueOf(width).intValue();
		float height_dst = Integer.valueOf(height).intValue();
		float scalex = width_dst / view_widht;
		float scaley = height_dst / view_height;
		Bitmap bmp = null;
		if (bitmap != null) {
			bmp = BitmapHelper.scaleBitmap(bitmap, scalex, scaley);
		}
		return bmp;
	}

	/**
	 * The source is recycled after tinting, so callers must not use srcBitmap afterwards.
	 */
	public Bitmap tintBitmap(Bitmap srcBitmap, int color, int srcColor) {
		Bitmap destBitmap = BitmapHelper.tintBitmap(srcBitmap, color, srcColor);
		releaseBitmap(srcBitmap);
		return destBitmap;
	}

	protected void releaseBitmap(Bitmap srcBitmap) {
		if (srcBitmap != null && !srcBitmap.isRecycled()) {
			srcBitmap.recycle();
		}
	}

	/**
	 * Builds a second layer set from the parts' retina images and retina positions, under the same
	 * front and back ids. Entries without a part are skipped, and the loaded bitmaps belong to
	 * destParts for the caller to recycle.
	 */
	protected void copyPartBitmaps(HashMap<Integer, PartRenderData> destParts,
			HashMap<Integer, PartRenderData> currentParts) {
		PartRenderData partBitmap;
		HeadPart part;
		String fRetinaUrl;
		String bRetinaUrl;
		int fRetinaId;
		int bRetinaId;
		PartRenderData headPartData;
		Object[] keys = currentParts.keySet().toArray();
		Arrays.sort(keys);
		for (int i = 0; i < keys.length; i++) {
			partBitmap = currentParts.get(keys[i]);
			part = partBitmap.part;
			if (part == null) {
				continue;
			}
			fRetinaUrl = part.getFrontRetinaImage();
			bRetinaUrl = part.getBackRetinaImage();
			fRetinaId = part.getFrontId();
			bRetinaId = part.getBackId();
			if (!TextUtils.isEmpty(fRetinaUrl)) {
				headPartData = new PartRenderData();
				headPartData.x = part.getFrontRetinaX();
				headPartData.y = part.getFrontRetinaY();
				headPartData.bitmap = loadThumbnailBitmap(fRetinaUrl);
				headPartData.part = part;
				destParts.put(fRetinaId, headPartData);
			}
			if (!TextUtils.isEmpty(bRetinaUrl)) {
				headPartData = new PartRenderData();
				headPartData.x = part.getBackRetinaX();
				headPartData.y = part.getBackRetinaY();
				headPartData.bitmap = loadThumbnailBitmap(bRetinaUrl);
				headPartData.part = part;
				destParts.put(bRetinaId, headPartData);
			}
		}
	}

	protected Bitmap compoundHeadBitmap(
			HashMap<Integer, PartRenderData> currentParts) {
		return compoundBitmaps((int) HEAD_WIDTH, (int) HEAD_HEIGHT,
				currentParts);
	}
	
	public Bitmap getHeadPreview(){
		return getHeadBitmap();
	}
	
	public Bitmap getBodyPreview(){
		return getBodyBitmap();
	}

	/**
	 * Scales the view-sized composition of full-size layers against the edit area, using 864 as
	 * the reference view size.
	 */
	public Bitmap getBodyBitmap(){
		return scaleToConfig(getScaledHead(width, height), BODY_WIDTH, BODY_HEIGHT);
	}

	public Bitmap getScaledHeadBitmap() {
		return getScaledHead(width, height);
	}

	/**
	 * Composes the retina layers on the 360 by 360 head canvas, then frees them, since drawing
	 * copied their pixels into the new bitmap. The result is sized from the width and height
	 * fields.
	 */
	protected Bitmap composeHeadBitmap(float width, float height) {
		HashMap<Integer, PartRenderData> headParts = new HashMap<Integer, PartRenderData>();
		copyPartBitmaps(headParts, getParts());
		Bitmap headBitmap = compoundHeadBitmap(headParts);
		recycleBitmaps(headParts);
		return BitmapHelper.scaleBitmap(headBitmap, this.width, this.height);

	}

	public Bitmap getComposedHead() {
		return composeHeadBitmap(width, height);
	}

	protected Bitmap compoundBodyBitmap(
			HashMap<Integer, PartRenderData> currentParts) {
		return compoundBitmaps((int) BODY_WIDTH, (int) BODY_HEIGHT,
				currentParts);
	}

	/**
	 * Uses the shorter view side, so the result is square. tintBitmap has already recycled
	 * headBitmap, so the isRecycled check keeps the second recycle from running.
	 */
	public Bitmap getResizedHead(int srcColor, int color) {
		float length = width <= height ? width : height;
		Bitmap headBitmap = getScaledHead(length, length);
		Bitmap resizedHeadBitmap = tintBitmap(headBitmap, color, srcColor);
		if (headBitmap != null && !headBitmap.isRecycled()) {
			headBitmap.recycle();
		}
		return resizedHeadBitmap;
	}

	/**
	 * Same pipeline as getBodyBitmap, but with the retina layers and 360 as the reference size.
	 */
	public Bitmap getHeadBitmap() {
		return scaleToConfig(composeHeadBitmap(width, height), HEAD_WIDTH, HEAD_HEIGHT);
	}

	/**
	 * Composes the current sex's full-size layers on the 864 by 864 canvas before scaling to the
	 * given size.
	 */
	public Bitmap getScaledHead(float width, float height) {
		return BitmapHelper.scaleBitmap(compoundBodyBitmap(partsBySex.get(sex)), width,
				height);
	}

	/**
	 * Class 0 uses the head at 360 and class 1 the retina head at 864. Each ratio is target over
	 * source, so a target width of 432 for class 1 gives 0.5. Any other class leaves srcBmp null.
	 */
	public Bitmap buildBodyBitmap(EmotionItem config) {
		int index = config.getClasses();
		String str = config.getEditArea();
		String[] items = str.split(":");
		float width_dst = Integer.valueOf(items[2]).intValue();
		float height_dst = Integer.valueOf(items[3]).intValue();
		Bitmap srcBmp = null;
		float width_src = 0;
		float height_src = 0;
		switch (index) {
		case 0:
			srcBmp = BitmapHelper.getHead(context);
			width_src = HEAD_WIDTH;
			height_src = HEAD_HEIGHT;
			break;
		case 1:
			srcBmp = BitmapHelper.getRetinaHead(context);
			width_src = BODY_WIDTH;
			height_src = BODY_HEIGHT;
			break;
		default:
			break;
		}
		// The cached body bitmap is kept when no source bitmap is available
		if (srcBmp != null) {
			bodyBitmap = BitmapHelper.scaleBitmap(srcBmp, width_dst / width_src,
					height_dst / height_src);
		}
		return bodyBitmap;
	}

	public Bitmap getHeadCache() {
		return headBitmap;
	}

	public Bitmap getBodyCache() {
		return bodyBitmap;
	}
	
	/**
	 * Swaps srcColor, the pressed-head color resource, for the saved fill color parsed by
	 * Color.parseColor. tintBitmap recycles the cached head bitmap it is given.
	 */
	public Bitmap getHeadWithColor(){
		return tintBitmap(getHeadCache(),Color.parseColor(getColorName()),context.getResources().getColor(R.color.emotion_head_pressed_head_color));
	}
	
	/**
	 * Reads the fill color string from preferences; it must be in a format Color.parseColor
	 * accepts.
	 */
	public String getColorName(){
		return EmotionPreferences.getInstance(context).getHeadFillColor();
	}
}
