/*
 * Builds a head image by layering part bitmaps on a canvas, and keeps one map of loaded parts for
 * sex 0 and another for sex 1. init fills the map for the saved head's sex from that head, and
 * fills the other map from the default head in heads; the sex field picks which map later calls
 * read and change. onPartChanged adds, replaces or removes parts in the current map.
 * getCompoundBitmap and getSavedBitmap render that map, and buildHead and hasChanged turn it into
 * ';'-separated part ids. init must run before the other public methods, and the methods that read
 * partsBySex must not run after release.
 */
package com.pritevik.emotion.headedit.compose;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.Log;

import com.pritevik.emotion.headedit.model.HeadConfig;
import com.pritevik.emotion.headedit.model.HeadPart;
import com.pritevik.emotion.headedit.model.PartRenderData;
import com.pritevik.emotion.util.BitmapHelper;
import com.pritevik.emotion.util.EmotionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HeadCompositor {

	private final static String TAG = "EmotionCompoundHead";
	private final static String SEPARATOR = ";";
	private final static int NO_ID = HeadPart.ID_NONE;
	/**
	 * The front render is drawn on an 864 by 864 canvas and the saved render on a 360 by 360
	 * canvas; both are then scaled to width by height.
	 */
	private final static int FRONT_HEAD_WIDTH = 864;
	private final static int FRONT_HEAD_HEIGHT = 864;
	private final static int BACK_HEAD_WIDTH = 360;
	private final static int BACK_HEAD_HEIGHT = 360;
	private final static boolean HIGH_QUALITY_MODE_ENABLED = true;
	private final static boolean HIGH_QUALITY_MODE_DISABLED = false;


	private Context context;
	// 缓存原始图的头部对象
	private HashMap<Integer, HeadConfig> heads;
	// 缓存更新后的部件集
	private HashMap<Integer, PartRenderData> oneSexParts = new HashMap<Integer, PartRenderData>();
	/**
	 * Both part maps are keyed by front or back image id; partsBySex maps sex 1 to oneSexParts and
	 * sex 0 to zeroSexParts once init has run.
	 */
	private HashMap<Integer, PartRenderData> zeroSexParts = new HashMap<Integer, PartRenderData>();
	// key是头部部件性别，value是头部部件信息配置集合
	private HashMap<Integer, HashMap<Integer, PartRenderData>> partsBySex = new HashMap<Integer, HashMap<Integer, PartRenderData>>();
	// 压缩后图片的宽，高
	private float width;
	private float height;
	// 当前头部性别
	private int sex;
	/**
	 * Head passed to init, kept so hasChanged can compare its data string with the current parts;
	 * when it is null, hasChanged always returns true.
	 */
	private HeadConfig savedHead;

	public HeadCompositor(float width, float height, Context context) {
		setContext(context);

		this.width = width;
		this.height = height;
	}

	/**
	 * 初始化合成器
	 */
	public void init(HashMap<Integer, HeadConfig> heads, HeadConfig savedHead) {
		storeHeads(heads, savedHead);
		initPartMaps(savedHead);
	}

	private void setContext(Context context) {
		this.context = context;
	}

	private void storeHeads(HashMap<Integer, HeadConfig> heads, HeadConfig savedHead) {
		this.heads = heads;
		this.savedHead = savedHead;
	}

	/**
	 * With no saved head, the starting sex comes from heads.get(0). In either branch heads must
	 * hold the keys that are looked up, otherwise the later calls get a null head.
	 */
	private void initPartMaps(HeadConfig savedHead) {
		if (savedHead != null) {
			applySex(savedHead);
			initHeadsBySavedSex(savedHead);
		} else {
			applySex(heads.get(0));
			initHeadsByDefaultSex();
		}
	}

	/**
	 * 复位头部性别
	 */
	private void applySex(HeadConfig savedHead) {
		sex = savedHead.getSex();
	}

	/**
	 * 根据指定的头部性别初始化头部部件配置和朝向性头部resources
	 */
	private void initHeadsBySavedSex(HeadConfig savedHead) {
		Log.v(TAG, "initHeadsBySavedHeadSex");
		boolean isOneSexHeadSaved = false;
		boolean isZeroSexHeadSaved = false;
		HeadConfig oneSexHead = null;
		HeadConfig zeroSexHead = null;
		// Sex 0 places the saved head in zeroSexParts and default head 1 in oneSexParts. Any other
		// sex places the saved head in oneSexParts and default head 0 in zeroSexParts.
		if (savedHead.getSex() == 0) {
			oneSexHead = heads.get(1);
			zeroSexHead = savedHead;
			isZeroSexHeadSaved = true;
		} else {
			oneSexHead = savedHead;
			zeroSexHead = heads.get(0);
			isOneSexHeadSaved = true;
		}
		// 保存的头部不保留缺失的部件，默认头部保留
		fillPartMap(oneSexParts, oneSexHead, !isOneSexHeadSaved);
		// The saved head is filled with the flag false, so a part whose image fails to load falls
		// back to a same-type default part. The default head gets true and simply leaves such a
		// part out.
		fillPartMap(zeroSexParts, zeroSexHead, !isZeroSexHeadSaved);
		partsBySex.put(1, oneSexParts);
		partsBySex.put(0, zeroSexParts);
		System.gc();
	}

	/**
	 * 根据默认的性别初始化头部部件配置和朝向性头部resources
	 */
	private void initHeadsByDefaultSex() {
		Log.v(TAG, "initHeadsByDefaultHeadSex");
		HeadConfig oneSexHead = heads.get(1);
		HeadConfig zeroSexHead = heads.get(0);
		fillPartMap(oneSexParts, oneSexHead, true);
		fillPartMap(zeroSexParts, zeroSexHead, true);
		partsBySex.put(1, oneSexParts);
		partsBySex.put(0, zeroSexParts);
	}

	/**
	 * 装载头部
	 */
	private void fillPartMap(HashMap<Integer, PartRenderData> partMap,
			HeadConfig head, boolean keepSamePartWhenNotExisted) {
		// Parts are applied in list order, so a later part with the same front or back id replaces
		// the earlier entry and recycles its bitmap.
		ArrayList<HeadPart> parts = head.parts;

		Log.v(TAG, "updatePartMap-------begin");
		for (int i = 0; i < parts.size(); i++) {
			HeadPart part = parts.get(i);
			addPartImages(partMap, part, keepSamePartWhenNotExisted);
		}
		Log.v(TAG, "updatePartMap-------end");
	}

	private void addPart(HashMap<Integer, PartRenderData> partMap, HeadPart part) {
		// Edits coming through onPartChanged always allow the same-type fallback when the new
		// image cannot be loaded.
		addPartImages(partMap, part, false);
	}

	private void addPartImages(HashMap<Integer, PartRenderData> partMap,
			HeadPart part, boolean keepSamePartWhenNotExisted) {
		// 获取图片的路径和图片的ID
		String frontImagePath = part.getFrontImage();
		String backImagePath = part.getBackImage();
		int frontImageID = part.getFrontId();
		int backImaageId = part.getBackId();
		// A part with both paths empty changes nothing. If only one path is empty, addFrontImage
		// or addBackImage removes that side's entry.
		if (!TextUtils.isEmpty(frontImagePath)
				|| !TextUtils.isEmpty(backImagePath)) {
			addFrontImage(partMap, part, keepSamePartWhenNotExisted,
					frontImagePath, frontImageID);
			addBackImage(partMap, part, keepSamePartWhenNotExisted,
					backImagePath, backImaageId);
		}
	}

	private void addFrontImage(HashMap<Integer, PartRenderData> partMap,
			HeadPart part, boolean keepSamePartWhenNotExisted,
			String frontImagePath, int frontImageID) {
		Log.v(TAG, "updateFrontRetinaImage part.getId()1:" + part.getId());
		if (!TextUtils.isEmpty(frontImagePath)) {

			PartRenderData frontPartOwnBitmap = new PartRenderData();
			Bitmap frontImageBitmap = loadBitmap(frontImagePath);
			// If loading fails and fallback is allowed, the image of the first same-type part in
			// the current sex's default head is tried instead. Its offsets and part are used, but
			// the entry is still stored under the original frontImageID.
			if (frontImageBitmap == null && !keepSamePartWhenNotExisted) {
				part = findSameTypePart(part);
				frontImageBitmap = loadBitmap(part.getFrontImage());
			}
			Log.v(TAG, "updateFrontRetinaImage part.getId()2:" + part.getId());
			Log.v(TAG, "updateFrontRetinaImage bitmap:"
					+ frontImageBitmap);

			if (frontImageBitmap != null) {
				frontPartOwnBitmap.bitmap = frontImageBitmap;
				frontPartOwnBitmap.x = part.getFrontX();
				frontPartOwnBitmap.y = part.getFrontY();
				frontPartOwnBitmap.part = part;

				// The old bitmap under this id is recycled just before the put replaces its entry.
				// If the new load also failed, nothing is recycled and the old entry stays.
				recycleBitmap(partMap, frontImageID);
				partMap.put(frontImageID, frontPartOwnBitmap);
			}
		} else {
			// 前面为空，则表示这个部件是需要删除的
			recycleBitmap(partMap, frontImageID);
			partMap.remove(frontImageID);
		}
	}

	/**
	 * 为某个性别类型找到一个存在的部件
	 */
	private HeadPart findSameTypePart(HeadPart part) {
		// Scans the current sex's default head and stops at the first part of the same type. That
		// part is returned only if its front path is non-empty; otherwise the given part comes
		// back unchanged. This check reads the front path even when called from addBackImage.
		int type = part.getType();
		ArrayList<HeadPart> backHeadParts = heads.get(sex).parts;
		for (int i = 0; i < backHeadParts.size(); i++) {
			HeadPart p = backHeadParts.get(i);
			if (type == p.getType()) {
				if (!TextUtils.isEmpty(p.getFrontImage())) {
					part = p;
				}
				break;
			}
		}
		return part;
	}


	private void addBackImage(HashMap<Integer, PartRenderData> partMap,
			HeadPart part, boolean keepSamePartWhenNotExisted, String backImagePath,
			int backImaageId) {
		if (!TextUtils.isEmpty(backImagePath)) {
			PartRenderData backImageBitmap = new PartRenderData();
			// Same fallback as the front side, keyed by the original backImaageId.
			Bitmap backImage = loadBitmap(backImagePath);
			if (backImage == null && !keepSamePartWhenNotExisted) {
				part = findSameTypePart(part);
				backImage = loadBitmap(part.getBackImage());
			}
			if (backImage != null) {
				backImageBitmap.bitmap = backImage;
				backImageBitmap.x = part.getBackX();
				backImageBitmap.y = part.getBackY();
				backImageBitmap.part = part;
				recycleBitmap(partMap, backImaageId);
				partMap.put(backImaageId, backImageBitmap);
			}
		} else {
			// 后面为空，则表示这个部件是需要删除的
			recycleBitmap(partMap, backImaageId);
			partMap.remove(backImaageId);
		}
	}

	// 加载文件资源
	private Bitmap loadBitmap(String name) {
		// An empty or null name gives null without reading any asset.
		return TextUtils.isEmpty(name) ? null : EmotionUtils.loadResourceAsset(context,
				name);
	}

	// 加载文件资源
	private Bitmap loadThumbnail(String name) {
		Bitmap thumbnaiBitmap;
		if (TextUtils.isEmpty(name)) {
			thumbnaiBitmap = null;
		} else {
			// Saved-render images are loaded through loadTextAsset, whereas the part maps use
			// loadResourceAsset.
			thumbnaiBitmap = EmotionUtils.loadTextAsset(context, name);
			Log.v(TAG, "getThumbnBitmap bitmap:" + thumbnaiBitmap);
		}
		return thumbnaiBitmap;
	}

	/**
	 * Only recycles the bitmap and nulls the field; the entry stays in the map, so each caller
	 * follows this with a put or a remove.
	 */
	private void recycleBitmap(HashMap<Integer, PartRenderData> partMap, int key) {
		PartRenderData data = partMap.get(key);
		if (data != null) {
			if (data.bitmap != null && !data.bitmap.isRecycled()) {
				data.bitmap.recycle();
				data.bitmap = null;
			}
		}
	}

	/**
	 * 实例化新的前面头部bmp
	 */
	private Bitmap createFrontBitmap(HashMap<Integer, PartRenderData> partMap) {

		return composeBitmap(FRONT_HEAD_WIDTH, FRONT_HEAD_HEIGHT, partMap);
	}

	/**
	 * 实例化新的后面头部bmp
	 */
	private Bitmap createBackBitmap(HashMap<Integer, PartRenderData> partMap) {

		return composeBitmap(BACK_HEAD_WIDTH, BACK_HEAD_HEIGHT, partMap);
	}

	private Bitmap composeBitmap(int width, int height,
			HashMap<Integer, PartRenderData> partMap) {


		Log.v(TAG, "create a new bitmap");
		Bitmap outputBitmap = null;
		Canvas canvas = null;

		// A null map, such as one read before init, returns null without allocating a bitmap.
		if (partMap == null) {
			return outputBitmap;
		}

		// Keys are sorted so parts are painted in ascending id order and a higher id lands on top.
		// An entry with a null bitmap is skipped without stopping the others.
		Object[] key = partMap.keySet().toArray();
		Arrays.sort(key);
		outputBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		canvas = new Canvas(outputBitmap);
		for (int i = 0; i < key.length; i++) {
			PartRenderData pod = partMap.get(key[i]);
			Bitmap bitmap = pod.bitmap;
			int x = pod.x;
			int y = pod.y;
			Log.v(TAG, "compoundHeadBitmaps bitmap:" + bitmap);
			if (bitmap != null) {
				canvas.drawBitmap(bitmap, x, y, null);
			}
		}
		if (canvas != null) {
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
		}


		return outputBitmap;
	}
	
	/**
	 * Afterwards both maps are empty and partsBySex is null, so getCurrentParts, onPartChanged and
	 * the render methods must not be called again.
	 */
	public void release(){
		recycleAll(oneSexParts);
		recycleAll(zeroSexParts);

		partsBySex.clear();
		partsBySex = null;

	}
	
	private void recycleAll(HashMap<Integer, PartRenderData> partMap){
		for (Map.Entry<Integer, PartRenderData> entry : partMap.entrySet()) {
			 PartRenderData value = entry.getValue();
			 if(value != null){
				 EmotionUtils.recycleBitmap(value.bitmap);
			 }
		}
		partMap.clear();
	}

	/**
	 * Switches which map the other methods use without reloading anything. Both maps keep their
	 * edits, so switching back restores the earlier parts.
	 */
	public void setSex(int sex) {
		this.sex = sex;
	}

	/**
	 * 部件修改后更新视图
	 */
	public void onPartChanged(HeadPart part) {

		Log.v(TAG, "updateViewBecausePartChange id:" + part.getId());
		Log.v(TAG, "updateViewBecausePartChange back url:"
				+ part.getBackImage());
		// A part whose id is ID_NONE removes the current part of the same type instead of adding
		// anything.
		if (part.getId() == NO_ID) {
			removeDependentParts(part);
		} else {
			HashMap<Integer, PartRenderData> partMap = partsBySex.get(sex);
			addPart(partMap, part);
		}
		System.gc();
	}

	/**
	 * 删除与指定部件同类型的部件
	 */
	private void removeDependentParts(HeadPart part) {
		int type = part.getType();
		HashMap<Integer, PartRenderData> partMap = partsBySex.get(sex);
		removePairedPart(partMap,type);
	}

	/**
	 * 清除配对的部件
	 */
	private void removePairedPart(HashMap<Integer, PartRenderData> partMap,int type) {		
		// Only the first entry whose part matches the type is handled: its front and back entries
		// are removed, then the loop breaks. The break also keeps the iterator from advancing over
		// a map that was just changed.
		Iterator entries = partMap.entrySet().iterator();  
		
		while (entries.hasNext()) {  
            Map.Entry entry = (Map.Entry) entries.next();  
            Object key = entry.getKey();  
            PartRenderData value = partMap.get(key);
            HeadPart part = value.part;
			if (part != null) {
				if (type == part.getType()) {
		             recycleBitmap(partMap,part.getFrontId()); 
		             recycleBitmap(partMap,part.getBackId()); 
					partMap.remove(part.getFrontId());
					partMap.remove(part.getBackId());
					break;
				}
			}
        }  
	}


	/**
	 * 以默认尺寸渲染头部
	 */
	public Bitmap getCompoundBitmap() {
		return getScaledBitmap(width, height);
	}

	/**
	 * 以指定的尺寸渲染头部
	 */
	public Bitmap getScaledBitmap(float width, float height) {
		// Composes the current map at 864 by 864, then scales the result to the requested size.
		HashMap<Integer, PartRenderData> partMap = partsBySex.get(sex);
		Bitmap sourceImg = createFrontBitmap(partMap);
		Bitmap scaledImg = BitmapHelper.scaleBitmap(sourceImg, width, height);
		return scaledImg;
	}

	/**
	 * 获取定稿头部部件融图
	 */
	public Bitmap getSavedBitmap() {

		// Builds a fresh map from the retina images of the current parts, so the live part maps
		// and their bitmaps are left untouched.
		HashMap<Integer, PartRenderData> partMap = new HashMap<Integer, PartRenderData>();
		collectParts(partMap,getCurrentParts());
		Bitmap sourceImg = createBackBitmap(partMap);
		Bitmap scaledImg = BitmapHelper.scaleBitmap(sourceImg, width, height);
		return scaledImg;
	}
	
	/**
	 * 收集当前生效的部件集合
	 */
	private void collectParts(HashMap<Integer, PartRenderData> partMap,HashMap<Integer, PartRenderData> currentMap) {	

		Object[] key = currentMap.keySet().toArray();
		Arrays.sort(key);
		for (int i = 0; i < key.length; i++) {
			PartRenderData pod = currentMap.get(key[i]);
			HeadPart part =  pod.part;
			if(part != null){
				String frontImagePath = part.getFrontRetinaImage();
				String backImagePath = part.getBackRetinaImage();
				int frontImageID = part.getFrontId();
				int backImaageId = part.getBackId();
				// Retina images are stored under the part's own front and back ids. A part that
				// sits under two keys of currentMap is collected twice, and the second put
				// overwrites the first.
				if (!TextUtils.isEmpty(frontImagePath) ) {
					PartRenderData data = new PartRenderData();
					data.x = part.getFrontRetinaX();
					data.y = part.getFrontRetinaY();
					data.bitmap  = loadThumbnail(frontImagePath);
					data.part = part;
					partMap.put(frontImageID, data);
				}

				if (!TextUtils.isEmpty(backImagePath)) {
					PartRenderData data = new PartRenderData();
					data.x = part.getBackRetinaX();
					data.y = part.getBackRetinaY();
					data.bitmap  = loadThumbnail(backImagePath);
					data.part = part;
					partMap.put(backImaageId, data);
				}

			}
			
		}
		
	}
	
	
	
	/**
	 * 获取当前性别的部件集
	 */
	public HashMap<Integer, PartRenderData> getCurrentParts() {
		HashMap<Integer, PartRenderData> partList = partsBySex.get(sex);
		return partList;
	}
	
	/**
	 * With no saved head the state always counts as changed; otherwise the saved id list is
	 * compared with the current parts.
	 */
	public boolean hasChanged() {
		return savedHead == null ? true : isPartSetChanged(
				savedHead.getData(), getCurrentParts());
	}
	
	/**
	 * Ids follow the map's unsorted iteration order and are joined by SEPARATOR. A part stored
	 * under both a front and a back key is listed twice. Example: one entry each for parts 3 and 7
	 * gives data "3;7" and a parts list of two.
	 */
	public HeadConfig buildHead() {
		HeadConfig head = new HeadConfig();
		StringBuffer data = new StringBuffer();
		ArrayList<HeadPart> headParts = new ArrayList<HeadPart>();
		HashMap<Integer, PartRenderData> partMap = getCurrentParts();
		Object[] key = partMap.keySet().toArray();
		for (int i = 0; i < key.length; i++) {
			PartRenderData pod = partMap.get(key[i]);
			HeadPart part =  pod.part;
			if(part != null){
				if (i == key.length - 1) {
					data.append("" + part.getId());
				} else {
					data.append("" + part.getId() + SEPARATOR);
				}
				headParts.add(part);
			}
		}
		head.setSex(sex);
		head.parts = headParts;
		head.setData(data.toString());
		
		return head;
	}
	
	private boolean isPartSetChanged(String savedData,
			HashMap<Integer, PartRenderData> partList) {
		boolean isChanged = false;
		if (!TextUtils.isEmpty(savedData)) {
			Object[] key = partList.keySet().toArray();
			String[] splitSavedData = savedData.split(SEPARATOR);
			// Counts must match first, so saved "3;7" against a map with three entries is changed.
			// Every non-null part's id must then occur among the saved ids.
			isChanged = splitSavedData.length != key.length;
			if (!isChanged) {
				for (int j = 0; j < key.length; j++) {
					PartRenderData pod = partList.get(key[j]);
					HeadPart part =  pod.part;
					if(part != null){
						// Each saved id is compared whole, so id 1 is not present in "12;30".
						boolean contained = Arrays.asList(splitSavedData)
								.contains("" + part.getId());
						if (!contained) {
							isChanged = true;
							break;
						}
					}
					
				}
			}
		} else {
			isChanged = true;
		}
		return isChanged;
	}

}
