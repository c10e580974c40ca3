/*
 * Renders heads from each part's retina images onto a fixed 360x360 canvas. updatePart sends the
 * front and back retina images through their update methods. Each method stores a PartRenderData
 * keyed by the part's front or back layer id, or releases and removes that entry. A retina image
 * that fails to load can fall back to the first part of the same type in headsBySex for the
 * current sex. Previews come from getHeadBitmap, which scales the composed head to the same
 * 360x360 size.
 */
package com.pritevik.emotion.compound.head;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.pritevik.emotion.headedit.model.HeadPart;
import com.pritevik.emotion.headedit.model.PartRenderData;
import com.pritevik.emotion.util.EmotionUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ThumbnailHeadCompound extends EmotionCompoundHead{

	private static final String TAG3 = "ThumbnailHeadCompound";
	protected static final float WIDTH = 360;//横向扩展，
	protected static final float HEIGHT = 360;////竖向扩展
	
	public ThumbnailHeadCompound(float width, float height, Context context) {
		super(width, height, context);
	}

	@Override
	public Bitmap getPreview() {
		headBitmap = getHeadPreview();
		return headBitmap;
	}
	
	@Override
	protected void updatePart(HashMap<Integer, PartRenderData> renderDatas,
			HeadPart changedPart, boolean isChange) {
		String frontRetinaImage = changedPart.getFrontRetinaImage();
		String backRetinaImage = changedPart.getBackRetinaImage();
		int frontId = changedPart.getFrontId();
		int backId = changedPart.getBackId();
		// When both retina images are empty, nothing is touched and the existing render entries
		// stay. When only one is empty, its side's entry is released and removed.
		if(!TextUtils.isEmpty(frontRetinaImage)||!TextUtils.isEmpty(backRetinaImage)){
			updateFrontRetinaImage(renderDatas, changedPart, isChange, frontRetinaImage, frontId);
			updateBackRetinaImage(renderDatas, changedPart, isChange, backRetinaImage, backId);
		}
	}
	@Override
	protected void updateFrontRetinaImage(HashMap<Integer, PartRenderData> renderDatas, HeadPart changedPart, 
			boolean IsChange, String frontRetinaImage, int frontId) {
		if(!TextUtils.isEmpty(frontRetinaImage)){//渲染图片存在
			PartRenderData partRenderData = new PartRenderData();
			Bitmap frontRetimaBitmap = loadBitmap(frontRetinaImage);
			// The fallback loads the default part's front retina image and places it at that
			// part's retina coordinates.
			if(frontRetimaBitmap == null && !IsChange){//渲染图片不存在且是换队最新添加的部件
				changedPart = findDefaultPart(changedPart);//找到同类有图片的部件,这个最新添加的部件，现在还不在数据库
				frontRetimaBitmap = loadBitmap(changedPart.getFrontRetinaImage());
			}
			Log.v(TAG3,"updateFrontRetinaImage bitmap:" +frontRetimaBitmap);
			if(frontRetimaBitmap != null){
				partRenderData.bitmap = frontRetimaBitmap;
				partRenderData.x = changedPart.getFrontRetinaX();
				partRenderData.y = changedPart.getFrontRetinaY();
				partRenderData.part = changedPart;
				// Any bitmap already stored under this layer id is passed to releasePartBitmap
				// before the new entry replaces it.
				releasePartBitmap(renderDatas, frontId);
				renderDatas.put(frontId, partRenderData);
			}
		}else{//不需要渲染图片
			// An empty path means the part has no front layer, so any previous bitmap at frontId
			// is released and its entry is dropped.
			releasePartBitmap(renderDatas, frontId);
			renderDatas.remove(frontId);
		}
	}
	@Override
	protected void updateBackRetinaImage(HashMap<Integer, PartRenderData> renderDatas, HeadPart changedPart, 
			boolean isChange, String backRetinaImage, int backId) {
		if(!TextUtils.isEmpty(backRetinaImage)){//渲染图片存在
			PartRenderData partRenderData = new PartRenderData();
			Bitmap backRetimaBitmap = loadBitmap(backRetinaImage);
			if(backRetimaBitmap == null && !isChange){//渲染图片不存在且是换队最新添加的部件
				changedPart = findDefaultPart(changedPart);
				// Same fallback as the front side, using the default part's back retina image.
				backRetimaBitmap = loadBitmap(changedPart.getBackRetinaImage());
			}if(backRetimaBitmap != null){
				partRenderData.bitmap = backRetimaBitmap;
				partRenderData.x = changedPart.getBackRetinaX();
				partRenderData.y = changedPart.getBackRetinaY();
				partRenderData.part = changedPart;
				releasePartBitmap(renderDatas, backId);
				renderDatas.put(backId, partRenderData);
			}
		}else{//不需要渲染图片
			// No back image, so the backId layer is cleared.
			releasePartBitmap(renderDatas, backId);
			renderDatas.remove(backId);
		}
	}	
	@Override
	protected HeadPart findDefaultPart(HeadPart changedPart) {
		// The result is the argument itself unless a better part is found.
		HeadPart defaultPart = changedPart;
		int type = defaultPart.getType();
		ArrayList<HeadPart> list = headsBySex.get(sex).parts;
		for (int i = 0; i < list.size(); i++) {
			HeadPart tempPart = list.get(i);
			// The search stops at the first part of the same type. If that part has no front
			// retina image, the search does not go on, and changedPart is returned even when a
			// later part of that type has an image. Only the front retina image is tested, on
			// either side.
			if(type == tempPart.getType()){
				if(!TextUtils.isEmpty(tempPart.getFrontRetinaImage())){
					//只有有图片才换
					defaultPart = tempPart;
				}
				break;
			}
		}
		return defaultPart;
	}
	
	@Override
	protected Bitmap loadBitmap(String frontImage) {
		// A null or empty path returns null without reading assets.
		return TextUtils.isEmpty(frontImage) ? null : EmotionUtils.loadTextAsset(context, frontImage);
	}
	@Override
	public Bitmap getHeadPreview() {
		return getHeadBitmap();
	}
	@Override
	public Bitmap getHeadBitmap() {
		// The head is first scaled to this instance's width and height, then fitted to 360x360.
		Bitmap scaledHead = getScaledHead(width, height);
		Bitmap scaledBitmap = scaleToConfig(scaledHead, WIDTH, HEIGHT);
		return scaledBitmap;
	}

	@Override
	protected Bitmap compoundBodyBitmap(HashMap<Integer, PartRenderData> maps) {
		// The float constants truncate to 360 pixels for both sides of the composed bitmap.
		return compoundBitmaps((int)WIDTH, (int)HEIGHT, maps);
	}
   
}
