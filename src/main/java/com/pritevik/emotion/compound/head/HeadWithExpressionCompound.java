/*
 * Builds a large head preview whose parts can be swapped for parts described by an expression
 * card. initHeadsByDefaultHeadSex loads the per-gender expression groups and then runs loadHeads,
 * which takes the first edit set into headData and removes parts of listed types from it.
 * resetHeads reruns that load and hands clones to updateHeadsData. updateFromExpression records
 * the card in cardInfo and applies it as a changed part, and getPreview reads cardInfo to decide
 * whether to render.
 */
package com.pritevik.emotion.compound.head;

import android.content.Context;
import android.graphics.Bitmap;

import com.pritevik.emotion.cardedit.model.Expression;
import com.pritevik.emotion.db.expression.HeadPartsDb;
import com.pritevik.emotion.headedit.model.HeadConfig;
import com.pritevik.emotion.headedit.model.HeadPart;
import com.pritevik.emotion.sceneaccess.EmotionInteractive;

import java.util.ArrayList;
import java.util.HashMap;

public class HeadWithExpressionCompound extends LargeHeadCompound{
	private static final String TAG4 = "QHeadWithExpressionCompound";
	/**
	 * Sentinel for "no matching index". It is also compared with a card's id, which
	 * becomes the part id.
	 */
	private static final int NONE = -1;
	/**
	 * Last card given to updateFromExpression. It is null until then, which getPreview treats as a
	 * case to render.
	 */
	protected Expression cardInfo;

	public HeadWithExpressionCompound(float width, float height, Context context){
		super(width, height, context);
	}

	protected void initHeadsByDefaultHeadSex() {
		headsBySex = HeadPartsDb.getInstance(context).getExpressionGroupsByGender();
		loadHeads();
	}
	public void loadHeads() {
		ArrayList<HeadConfig> headsFromEditSet = EmotionInteractive.getInstance(context).queryEditSetsWithParts(context.getContentResolver());
		// These part types are parsed to ints one at a time; a non-numeric entry would make
		// Integer.valueOf throw.
		String excludeTypes = "3,4,5,6,8";
		String[] excludeTypeList = excludeTypes.split(",");
		// With no edit sets, headData is not assigned here and keeps whatever value it already
		// had.
		if(!headsFromEditSet.isEmpty()){
			//获取配置文件里的头像数据，排除（不添加）先配置的类型
			removeExcludedHeads(headsFromEditSet,excludeTypeList);
		}
	}

	private void removeExcludedHeads(ArrayList<HeadConfig> headsFromEditSet,
			String[] excludeTypeList) {
		headData = headsFromEditSet.get(0);
		// headParts is headData's own list, so removals change the stored config in place.
		ArrayList<HeadPart> headParts = headData.parts;
		// Only the first part of each listed type is removed. Example: types [1,3,3,7] lose index
		// 1 for type 3, leaving [1,3,7]; for type 4 the scan ends at j=3, the size, so nothing is
		// removed.
		for(int l = 0; l < excludeTypeList.length; l++){
			int excludeType = Integer.valueOf(excludeTypeList[l]);
			int j = 0;
			for(j = 0; j < headParts.size(); j++){
				int type = headParts.get(j).getType();
				if(type == excludeType){
					break;
				}
			}
			// no part of this type found
			if(j >= headParts.size()){
				j = NONE;
			}
			if(j!= NONE){
				headParts.remove(j);
			}
		}			
	}
	public void resetHeads() {
		// Reload first, so that headsBySex and headData are freshly queried before they are
		// cloned.
		initHeadsByDefaultHeadSex();
    	HeadConfig zeroSexHead;
    	HeadConfig oneSexHead;
    	HashMap<Integer, HeadConfig> maps = new HashMap<Integer, HeadConfig>();
    	HeadConfig editHead = null;
    	if(headData != null){
    		editHead = (HeadConfig) headData.clone();
    	}
    	// Entries 1 and 0 must both exist. Their clones go to updateHeadsData under the same keys,
    	// and the loaded configs stay in headsBySex.
    	oneSexHead = (HeadConfig) headsBySex.get(1).clone();
    	zeroSexHead = (HeadConfig) headsBySex.get(0).clone();
    	maps.put(1, oneSexHead);
    	maps.put(0, zeroSexHead);
    	updateHeadsData(maps, editHead);
	}
	public void updateFromExpression(Expression editCard) {//需要更换部件时
		// The card is stored before the part change, so a later getPreview checks the new card's
		// id.
		cardInfo = editCard;
		HeadPart changePart = toHeadPart(editCard);
		updateViewBecausePartChange(changePart);
	}
	/**
	 * Field mapping from the card: the card id becomes the part id and the category id the part type.
	 */
	private HeadPart toHeadPart(Expression editCard) {
		HeadPart part = new HeadPart();
		part.setId(editCard.getId());
		part.setGroupId(editCard.getGender());
		part.setType(editCard.getCategoryId());
		part.setFrontImage(editCard.getFrontImage());
		part.setFrontId(editCard.getFrontLayer());
		part.setBackImage(editCard.getBackImage());
		part.setBackId(editCard.getBackLayer());
		part.setFrontRetinaImage(editCard.getFrontThumbnail());
		part.setBackRetinaImage(editCard.getBackThumbnail());
		// Besides id and type, orderX maps to index, orderY to variant, and each thumbnail image
		// and coordinate maps to the matching retina field.
		part.setIndex(editCard.getOrderX());
		part.setVariant(editCard.getOrderY());
		part.setFrontX(editCard.getFrontX());
		part.setFrontY(editCard.getFrontY());
		part.setBackX(editCard.getBackX());
		part.setBackY(editCard.getBackY());
		part.setFrontRetinaX(editCard.getFrontThumbnailX());
		part.setFrontRetinaY(editCard.getFrontThumbnailY());
		part.setBackRetinaX(editCard.getBackThumbnailX());
		part.setBackRetinaY(editCard.getBackThumbnailY());
		return part;
	}
	@Override
	public Bitmap getPreview() {
		Bitmap bitmap;
		// A set card whose id equals NONE yields null and leaves headBitmap unchanged.
		if(cardInfo == null || cardInfo.getId() != NONE){
			// Otherwise the parent's body preview is rendered and cached in headBitmap.
			headBitmap = super.getPreview();
			bitmap = headBitmap;
		}else{
			bitmap = null;
		}
		return bitmap;
	}
}
