/*
 * The bottom panel of head editing. It pairs the tab bar with a ViewPager whose pages are
 * EmotionHeadTypeGridViews, one per group. The tabs and the pager keep each other in sync. A tab
 * click turns the page, a pager drag moves the tab mark, and a settled page moves the tab
 * highlight. A grid item click highlights that cell and passes its HeadPart to the listener.
 * Placeholder cells are ignored. setCurrentHead must come before setAllParts for each grid to open
 * on the head's current part.
 */
package com.pritevik.emotion.headedit.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.pritevik.emotion.R;
import com.pritevik.emotion.adapter.ViewListPagerAdapter;
import com.pritevik.emotion.headedit.model.HeadConfig;
import com.pritevik.emotion.headedit.model.HeadPart;
import com.pritevik.emotion.headedit.model.HeadPartCategory;
import com.pritevik.emotion.headedit.model.HeadPartGroup;

import java.util.ArrayList;

/**
 * 底部控制总布局
 * 
 */
public class EmotionHeadeditBottomLayout extends LinearLayout implements ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener,
		EmotionHeadPartsTypeScrollView.OnTypeClickListener {
	
	private static final String TAG = "EmotionHeadPartsView";
	private Context context;
	private EmotionHeadPartsTypeScrollView typeScrollView;
	private ViewPager viewPager;
	private ViewListPagerAdapter pagerAdapter;
	/**
	 * Pages are reused across setAllParts calls by index, so each grid keeps its click listener.
	 */
	private ArrayList<View> pageViews = new ArrayList<View>();
	private OnHeadPartClickListener listener;
	private HeadConfig currentHead;
	
	public EmotionHeadeditBottomLayout(Context context) {
		super(context);
		initView(context);
	}

	public EmotionHeadeditBottomLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public EmotionHeadeditBottomLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		LayoutInflater.from(this.context).inflate(R.layout.emotion_head_parts_view, this);
		typeScrollView = (EmotionHeadPartsTypeScrollView) findViewById(R.id.head_parts_type_view);
		typeScrollView.setOnTypeClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.head_parts_viewpager);
		viewPager.setOnPageChangeListener(this);
		pagerAdapter = new ViewListPagerAdapter();
		pageViews = new ArrayList<View>();
		viewPager.setAdapter(pagerAdapter);
	}
	
	public void setAllParts(HeadPartCategory headPartCategory) {
		typeScrollView.setList(headPartCategory.groups);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		for(int i = 0; i < headPartCategory.groups.size(); i++) {
			HeadPartGroup group = headPartCategory.groups.get(i);
			EmotionHeadTypeGridView gridView = null;
			//如果已有view，直接用
			if(i < pageViews.size()) {
				gridView = (EmotionHeadTypeGridView) pageViews.get(i);
			}else {
				//第一次创建该gridview
				gridView = (EmotionHeadTypeGridView) inflater.inflate(R.layout.emotion_head_parts_type_gridview, null);
				gridView.setOnItemClickListener(this);
				pageViews.add(gridView);
			}
			// This pads group.parts in place with placeholders.
			gridView.setList(group.parts);
			// This depends on currentHead, so the initial highlight is 0 if setCurrentHead has not
			// been called yet.
			gridView.setCurrentPosition(getSelectedIndex(group));
		}
		pagerAdapter.setViews(pageViews);
	}

	/**
	 * The method finds the first part in the current head whose type equals the group id, then
	 * returns that part's index in the group by matching ids. Example: group 3, head part of type
	 * 3 with id 17, group ids [5, 17, 9] give 1. It returns 0 when there is no head or no match.
	 */
	private int getSelectedIndex(HeadPartGroup group) {
		int currentIndex = 0;
		if (currentHead != null) {
			ArrayList<HeadPart> currentParts = currentHead.parts;
			HeadPart currentItem = null;
			for (int j = 0; j < currentParts.size(); j++) {
				HeadPart part = currentParts.get(j);
				if (group.getGroupId() == part.getType()) {
					currentItem = part;
					break;
				}
			}
			if (currentItem != null) {
				ArrayList<HeadPart> groupParts = group.parts;
				for (int j = 0; j < groupParts.size(); j++) {
					HeadPart part = groupParts.get(j);
					if (currentItem.getId() == part.getId()) {
						currentIndex = j;
						break;
					}
				}
			}
		}
		return currentIndex;
	}

	public void setCurrentHead(HeadConfig head) {
		currentHead = head;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (listener != null) {
			// The cast assumes the adapter's item views are EmotionHeadPartViews.
			HeadPart part = ((EmotionHeadPartView) view).getHeadPart();
			// 空占位项不响应点击
			if (part.getId() == HeadPart.ID_PLACEHOLDER) {
				return;
			}
			((EmotionHeadTypeGridView) parent).setCurrentPosition(position);
			listener.onHeadPartClick(part);
		}
	}
	
	public void setOnClickHeadPartListener(OnHeadPartClickListener listener) {
		this.listener = listener;
	}
	
	public interface OnHeadPartClickListener {
		/**
		 * 单个HeadPart项点击
		 */
		void onHeadPartClick(HeadPart part);
	}
	
	@Override
	public void onTypeClick(int position) {
		//typeScrollView中类别点击
		viewPager.setCurrentItem(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		//viewpager滚动更新typeScrollView的position
		typeScrollView.scrollMarkViewPosition(position+positionOffset);
	}

	@Override
	public void onPageSelected(int position) {
		//viewpager滚动更新typeScrollView的position
		typeScrollView.setCurrentPosition(position);
	}

	public int getCurPosition() {

		return typeScrollView != null ? typeScrollView.getCurPosition() : 0;
	}


	/**
	 * Both sides are set directly. If the page changes, onPageSelected then sets the tab again to
	 * the same position.
	 */
	public void setCurPosition(int position) {
		if (typeScrollView != null) {
			typeScrollView.setCurrentPosition(position);
		}
		if (viewPager != null) {
			viewPager.setCurrentItem(position);
		}
	}
}
