/*
 * Describes one selectable head part: its type, grouping and sort fields, two map ids, and four
 * image slots (front, front retina, back, back retina). Each slot is a PartImage that holds a path
 * and an x, y draw offset, and the getters and setters forward to it. frontId and backId are the
 * keys HeadCompositor uses for the part's front and back images, and they also fix the drawing
 * order. clone copies all four slots, so a copy's paths and offsets can change on their own.
 */
package com.pritevik.emotion.headedit.model;

import android.util.Log;

public class HeadPart implements Cloneable{
	private final static String TAG = "EmotionHeadPart";

	// 定义一个头部部件无效id
	public static final int ID_NONE = -1;
	// 定义一个占位符
	public static final int ID_PLACEHOLDER = -2;

	private int id;
	private int type;
	// 用于表示分组
	private int groupId;
	// 用于表示分组内排序
	private int sortOrder;
	private int scale;
	private int index;
	private int variant;

	private PartImage frontImage;
	private PartImage frontRetinaImage;
	private PartImage backImage;
	private PartImage backRetinaImage;

	/**
	 * Key for the front image in HeadCompositor's part maps; maps are drawn in ascending key
	 * order, so a larger id paints over smaller ones.
	 */
	private int frontId;
	private int backId;

	public String getFrontImage() {
		return frontImage.getUrl();
	}

	public void setFrontImage(String frontImage) {
		this.frontImage.setUrl(frontImage);
	}

	public int getFrontId() {
		return frontId;
	}

	public void setFrontId(int frontId) {
		this.frontId = frontId;
	}

	public int getBackId() {
		return backId;
	}

	public void setBackId(int backId) {
		this.backId = backId;
	}

	public String getBackImage() {
		return backImage.getUrl();
	}

	public void setBackImage(String backImage) {
		this.backImage.setUrl(backImage);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getVariant() {
		return variant;
	}

	public void setVariant(int variant) {
		this.variant = variant;
	}

	public String getFrontRetinaImage() {
		return frontRetinaImage.getUrl();
	}

	public void setFrontRetinaImage(String frontRetinaImage) {
		this.frontRetinaImage.setUrl(frontRetinaImage);
	}

	public String getBackRetinaImage() {
		return backRetinaImage.getUrl();
	}

	public void setBackRetinaImage(String backRetinaImage) {
		this.backRetinaImage.setUrl(backRetinaImage);
	}

	public void setFrontX(int x) {
		frontImage.setX(x);
	}

	public void setFrontY(int y) {
		frontImage.setY(y);
	}

	public void setFrontRetinaX(int frontRetinaX) {
		frontRetinaImage.setX(frontRetinaX);
	}

	public void setFrontRetinaY(int frontRetinaY) {
		frontRetinaImage.setY(frontRetinaY);
	}

	public int getFrontX() {
		return frontImage.getX();
	}

	public void setBackX(int x) {
		backImage.setX(x);
	}

	public int getFrontY() {
		return frontImage.getY();
	}

	public void setBackY(int y) {
		backImage.setY(y);
	}

	public int getFrontRetinaX() {
		return frontRetinaImage.getX();
	}

	public void setBackRetinaX(int backRetinaX) {
		backRetinaImage.setX(backRetinaX);
	}

	public int getFrontRetinaY() {
		return frontRetinaImage.getY();
	}

	public void setBackRetinaY(int backRetinaY) {
		backRetinaImage.setY(backRetinaY);
	}

	public int getBackX() {
		return backImage.getX();
	}

	public int getBackY() {
		return backImage.getY();
	}

	public int getBackRetinaX() {
		return backRetinaImage.getX();
	}

	public int getBackRetinaY() {
		return backRetinaImage.getY();
	}

	@Override
	public Object clone() {
		HeadPart o = null;
		try {
			o = (HeadPart) super.clone();// Object 中的clone()识别出你要复制的是哪一个对象。
		} catch (CloneNotSupportedException e) {
			Log.e(TAG, "clone e:" + e.toString());
		}
		// The slots are replaced after super.clone so the copy does not share PartImage objects
		// with the original; without this, setFrontX on the copy would also move the original's
		// image.
		o.frontImage = (PartImage) frontImage.clone();
		o.frontRetinaImage = (PartImage) frontRetinaImage.clone();
		o.backImage = (PartImage) backImage.clone();
		o.backRetinaImage = (PartImage) backRetinaImage.clone();
		return o;
	}

	/**
	 * All four slots are created here, so the image getters never meet a null slot; a new slot has
	 * a null path and offset 0, 0.
	 */
	public HeadPart(){
		frontImage = new PartImage();
		frontRetinaImage = new PartImage();
		backImage = new PartImage();
		backRetinaImage = new PartImage();
	}

	/**
	 * The shallow clone is enough here because the fields are one String and two ints.
	 */
	private class PartImage implements Cloneable{
		private String url;
		private int x;
		private int y;

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public int getX() {
			return x;
		}

		public void setX(int x) {
			this.x = x;
		}

		public int getY() {
			return y;
		}

		public void setY(int y) {
			this.y = y;
		}


		@Override
		public Object clone() {
			PartImage o = null;
			try {
				o = (PartImage) super.clone();// Object 中的clone()识别出你要复制的是哪一个对象。
			} catch (CloneNotSupportedException e) {
				Log.e(TAG, "clone e:" + e.toString());
			}
			return o;
		}

	}

}
