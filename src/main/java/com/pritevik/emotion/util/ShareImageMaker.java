/*
 * Renders a share image for an expression card on top of a stored head configuration. The
 * constructor creates the compositor and loads data: the first edit set becomes the base head,
 * after one part of each listed type is removed, and the group map is cached. setCard turns the
 * card into one layer, adds that layer to copies of the head and of the groups under keys 1 and 0,
 * and passes them to the compositor. The two getters return the compositor's bitmaps only once a
 * card whose id is not -1 has been set.
 */
package com.pritevik.emotion.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.pritevik.emotion.cardedit.model.Expression;
import com.pritevik.emotion.db.expression.HeadPartsDb;
import com.pritevik.emotion.headedit.compose.HeadCompositor;
import com.pritevik.emotion.headedit.model.HeadConfig;
import com.pritevik.emotion.headedit.model.HeadPart;
import com.pritevik.emotion.sceneaccess.EmotionInteractive;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareImageMaker {

	private static final int NO_VALUE = -1;
	private HeadConfig head;
	private Context context;
	private HashMap<Integer, HeadConfig> headItems;
	private HeadCompositor imageRenderer;
	private Expression card;

	public ShareImageMaker(float width, float height, Context context) {
		setContext(context);
		imageRenderer = new HeadCompositor(width, height, context);
		loadHeads();
	}

	private void loadHeads() {

		ArrayList<HeadConfig> editHeadItems;
		editHeadItems = EmotionInteractive.getInstance(context).queryEditSetsWithParts(context.getContentResolver());

		headItems = HeadPartsDb.getInstance(context).getExpressionGroupsByGender();

		// Part types removed from the base head; each entry is parsed with Integer.valueOf, so
		// each must be a number.
		String[] layerTypes = "3,4,5,6,8".split(",");
		// With no edit sets, head stays null and setCard later renders with a null head copy.
		if (!editHeadItems.isEmpty()) {
			removeExcluded(editHeadItems, layerTypes);
		}
	}

	/**
	 * Changes the parts list of the first edit set in place and removes only the first part of
	 * each listed type. For example, part types [3,7,3,8] become [7,3]: the second 3 stays and the
	 * 8 is removed.
	 */
	private void removeExcluded(ArrayList<HeadConfig> editHeadItems, String[] layerTypes) {
		head = editHeadItems.get(0);
		ArrayList<HeadPart> partDetails = head.parts;
		for (int i = 0; i < layerTypes.length; i++) {
			int partType = Integer.valueOf(layerTypes[i]);
			int index = NO_VALUE;
			for (int j = 0; j < partDetails.size(); j++) {
				if (partDetails.get(j).getType() == partType) {
					index = j;
					break;
				}
			}
			// 出现没有的数据跳过
			if (index != NO_VALUE) {
				partDetails.remove(index);
			}
		}
	}

	private void setContext(Context context) {
		this.context = context;
	}

	public void setCard(Expression card) {
		this.card = card;
		// A card with id -1 is stored but not rendered, so both bitmap getters return null.
		if (this.card != null && this.card.getId() != -1) {
			HeadPart headLayer = toHeadLayer(this.card);
			HeadConfig body = new HeadConfig();
			HeadConfig shoes = new HeadConfig();
			HashMap<Integer, HeadConfig> groups = new HashMap<Integer, HeadConfig>();
			HeadConfig headCopy = null;

			if (head != null) {
				headCopy = new HeadConfig();
				headCopy = (HeadConfig) head.clone();
			}
			// Requires headItems to hold entries under keys 1 and 0; otherwise clone is called on
			// null.
			body = (HeadConfig) headItems.get(1).clone();
			shoes = (HeadConfig) headItems.get(0).clone();

			groups.put(1, body);
			groups.put(0, shoes);

			// The same HeadPart instance is added to every list, so a change to it shows in all
			// configs that hold it.
			addLayers(headLayer, headCopy, body, shoes);

			// Runs on every accepted setCard, so the compositor is re-initialised from fresh
			// copies each time and the getters reflect the latest card.
			imageRenderer.init(groups, headCopy);
		}
	}

	private void addLayers(HeadPart headLayer, HeadConfig headCopy, HeadConfig body, HeadConfig shoes) {
		if (headCopy != null) {
			addLayer(headLayer, headCopy.parts);
		}
		addLayer(headLayer, shoes.parts);
		addLayer(headLayer, body.parts);

	}

	private void addLayer(HeadPart headLayer, ArrayList<HeadPart> parts) {
		parts.add(headLayer);
	}

	private HeadPart toHeadLayer(Expression card2) {
		HeadPart headLayer = new HeadPart();

		// Card fields map to layer fields: the id stays the id, gender becomes the group and the
		// category id the type.
		headLayer.setId(card2.getId());
		headLayer.setGroupId(card2.getGender());
		headLayer.setType(card2.getCategoryId());

		headLayer.setFrontImage(card2.getFrontImage());
		headLayer.setFrontId(card2.getFrontLayer());
		headLayer.setBackImage(card2.getBackImage());
		headLayer.setBackId(card2.getBackLayer());
		headLayer.setFrontRetinaImage(card2.getFrontThumbnail());
		headLayer.setBackRetinaImage(card2.getBackThumbnail());
		headLayer.setIndex(card2.getOrderX());
		headLayer.setVariant(card2.getOrderY());

		headLayer.setFrontX(card2.getFrontX());
		headLayer.setFrontY(card2.getFrontY());

		headLayer.setBackX(card2.getBackX());
		headLayer.setBackY(card2.getBackY());

		headLayer.setFrontRetinaX(card2.getFrontThumbnailX());
		headLayer.setFrontRetinaY(card2.getFrontThumbnailY());

		headLayer.setBackRetinaX(card2.getBackThumbnailX());
		headLayer.setBackRetinaY(card2.getBackThumbnailY());

		return headLayer;
	}

	public Bitmap getPrimaryBitmap() {
		if (card == null || card.getId() == -1) {
			return null;
		} else {
			return imageRenderer.getSavedBitmap();
		}
	}

	public Bitmap getSecondaryBitmap() {
		if (card == null || card.getId() == -1) {
			return null;
		} else {
			return imageRenderer.getCompoundBitmap();
		}
	}
}
