/*
 * A grid cell that shows one head part. It inflates a layout holding an ImageView. For the ID_NONE
 * part it shows the remove icon; for any other part it shows the bitmap fetched from the
 * application's data model. It keeps that bitmap so it can recycle it when a different one
 * replaces it or when the view leaves the window. onAttachedToWindow then fetches the bitmap again
 * through setHeadPart.
 */
package com.pritevik.emotion.headedit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pritevik.emotion.EmotionApplication;
import com.pritevik.emotion.R;
import com.pritevik.emotion.headedit.model.HeadPart;
import com.pritevik.emotion.util.EmotionUtils;

/**
 * 面部表情图标View
 * 
 */
public class EmotionHeadPartView extends FrameLayout  {

	private ImageView imageView;
	private Context mContext;
	private HeadPart headPart;
	/**
	 * The bitmap now on screen, owned by this view. It is null while the remove icon is shown and
	 * after a detach.
	 */
	private Bitmap bitmap;

	public EmotionHeadPartView(Context context) {
		super(context);
		initView(context);
	}

	public EmotionHeadPartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public EmotionHeadPartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	private void initView(Context context) {
		this.mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.emotion_head_parts_type_gridview_item, this);
		imageView = (ImageView) this.findViewById(R.id.part_view);
	}
	
	public void setHeadPart(HeadPart part) {
		headPart = part;
		// id为-1时显示移除图标
		if (part.getId() == HeadPart.ID_NONE) {
			imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bg_remove_part));
			EmotionUtils.recycleBitmap(bitmap);
			bitmap = null;
		}else {
			// This local shadows the field. Swapping and recycling happen only when the data model
			// returns a different instance, because recycling the same instance would destroy the
			// image still on screen.
			Bitmap bitmap = ((EmotionApplication) mContext.getApplicationContext()).dataModel.getPartBitmap(part);
			if (bitmap != this.bitmap) {
				imageView.setImageBitmap(bitmap);
				EmotionUtils.recycleBitmap(this.bitmap);
				this.bitmap = bitmap;
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A detach recycled the part bitmap, so the part is shown again from a fresh one.
		if (bitmap == null && headPart != null) {
			setHeadPart(headPart);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		//回收Bitmap
		EmotionUtils.recycleBitmap(bitmap);
		// Cleared so a later setHeadPart, attach or detach does not pass the same recycled bitmap
		// again.
		bitmap = null;
	}
	
	/**
	 * Swaps the whole background between the pressed and normal drawables. It does not touch the
	 * image.
	 */
	public void setChecked(boolean isChecked) {
		if (isChecked) {
			setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_head_parts_gridview_item_pressed));
		}else {
			setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_head_parts_gridview_item_normal));
		}
	}

	/**
	 * 获取headPart对象
	 */
	public HeadPart getHeadPart() {
		return headPart;
	}

}
