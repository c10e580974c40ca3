/*
 * A horizontal tab bar with one fixed-width TextView per HeadPartGroup in an inner LinearLayout.
 * Clicking a tab recolours the old and new tabs, smooth-scrolls so the tab sits in the middle, and
 * reports the index to the listener. A selection drawable is painted behind the tabs at
 * markOffset. scrollMarkViewPosition sets that offset from a fractional position, so the mark can
 * follow a pager drag between tabs. Each layout pass reapplies the scroll and snaps the mark to
 * the current tab.
 */
package com.pritevik.emotion.headedit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritevik.emotion.R;
import com.pritevik.emotion.headedit.model.HeadPartGroup;
import com.pritevik.emotion.widget.HorizontalOverScrollView;

import java.util.ArrayList;

/**
 * 左右可滑动的类型导航栏控件
 * 
 */
public class EmotionHeadPartsTypeScrollView extends HorizontalOverScrollView implements View.OnClickListener {

	private static final String TAG = "EmotionHeadPartsTypeScrollView";
	private Context context;
	private LinearLayout container;
	/**
	 * This starts empty, so the populateItems call made during construction adds no tabs.
	 */
	private ArrayList<HeadPartGroup> types = new ArrayList<HeadPartGroup>();
	private OnTypeClickListener listener;
	private int currentPosition = 0;
	private Drawable selectedDrawable;
	/**
	 * 每个标签的宽度
	 */
	private int itemWidth = 0;
	/**
	 * 偏移位置
	 */
	private int markOffset = 0;

	public EmotionHeadPartsTypeScrollView(Context context) {
		super(context);
		initView(context);
	}

	public EmotionHeadPartsTypeScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public EmotionHeadPartsTypeScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	private void initView(Context context) {
		this.context = context;
		selectedDrawable = context.getResources().getDrawable(R.drawable.bg_head_parts_type_selected);
		itemWidth = this.context.getResources().getDimensionPixelSize(R.dimen.emotion_face_parts_type_view_width);
		// The container must exist before setList is used, because populateItems clears and fills
		// it.
		createContainer();
	}
	
	/**
	 * 设置数据
	 */
	public void setList(ArrayList<HeadPartGroup> types) {
		// The list is kept by reference, not copied.
		this.types = types;
		populateItems();
	}

	private void createContainer() {
		container = new LinearLayout(context);
		addView(container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
		populateItems();
	}

	private void populateItems() {
		container.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < types.size(); i++) {
			HeadPartGroup group = types.get(i);
			TextView item = (TextView) inflater.inflate(R.layout.emotion_head_parts_type_item, null);
			item.setText(group.getGroupName());
			// onClick reads the index back from this tag.
			item.setTag(i);
			// 动态生成的每个item的宽度。
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			item.setOnClickListener(this);
			container.addView(item,params);
		}
		// currentPosition survives a rebuild. If the new list is shorter, the position is out of
		// range and no tab is highlighted.
		setItemSelected(currentPosition, true);
	}
	
	private void setItemSelected(int position, boolean isSelected) {
		// Positions outside the children are ignored, so callers need no range check.
		if (position >= 0 && position < container.getChildCount()) {
			if (isSelected) {
				((TextView)container.getChildAt(position)).setTextColor(getResources().getColor(R.color.emotion_indicator_red_color));
			}else {
				((TextView)container.getChildAt(position)).setTextColor(getResources().getColor(R.color.black));
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		//点击某个类别项
		int pos = (Integer) v.getTag();
		setCurrentPosition(pos);
		// This requires setOnTypeClickListener to have been called before any tab is clicked.
		listener.onTypeClick(currentPosition);
	}
	
    /**
     * This moves the highlight and the scroll only. The mark moves through scrollMarkViewPosition
     * or the next layout.
     */
    public void setCurrentPosition(int newPosition) {
        final int prevPosition = currentPosition;  
        currentPosition = newPosition;  
        setItemSelected(prevPosition, false);
        setItemSelected(currentPosition, true);
        //左右滚动
        smoothScrollToX(computeScrollX(currentPosition));
        invalidate();  
    }
   
    /**  
     * 计算应移动到的正确位置x(参数是需要跳向的item的position)
     */  
    private int computeScrollX(int curPosition) {  
        int x = 0;  
        int chilldrenCount = container.getChildCount();
        if (chilldrenCount > 0 && curPosition >= 0) {
        	// Example: itemWidth 100, view width 300 and position 3 give a tab center of 350 and a
        	// target of 200. The target is capped at the scroll range the superclass reports and
        	// floored at 0. Position 0 gives a target of -100, so the result is 0.
        	int chilldPos = Math.min(curPosition, chilldrenCount-1);  
        	//待移动目标view中心点在滚动条中心
        	int target = getItemCenter(chilldPos) - getWidth() / 2; 
        	int scrollOffset = Math.min(target, getScrollRange());
        	x = Math.max(0, scrollOffset);
        }
        return x;  
    }  
    
    //计算view中心位置
    private int getItemCenter(int position) {
    	// Child bounds are valid only after layout. This is why onLayout repeats the scroll.
    	View child = container.getChildAt(position);
    	int itemLeft = child.getLeft();
    	int itemRight = child.getRight();
    	return (itemLeft + itemRight) / 2;
    }
   
    @Override  
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {  
        super.onLayout(changed, left, top, right, bottom);  
        // This runs after every layout, so the bar and mark snap back to currentPosition whenever
        // the layout changes.
        smoothScrollToX(computeScrollX(currentPosition), 0);
        scrollMarkViewPosition(currentPosition);
    }  
    
	public void setOnTypeClickListener(OnTypeClickListener listener) {
    	this.listener = listener;
    }
    
    public interface OnTypeClickListener {
    	/**
    	 * 类别点击
    	 * @param position 点击了position位置的条目
    	 */
    	void onTypeClick(int position);
    }

    /**
     * 设置动态类别栏标识位置
     * @param position
     */
    public void scrollMarkViewPosition(float position) {
    	// Tabs are equal width and start at 0, so the mark's left edge is itemWidth times the
    	// position. For example, 1.5 with an itemWidth of 100 gives 150.
    	markOffset = (int) (itemWidth * position);
    	invalidate();
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
    	// The mark is drawn before the children so the tab text stays on top of it.
    	selectedDrawable.setBounds(markOffset, 0, markOffset + itemWidth, getHeight());
    	selectedDrawable.draw(canvas);
    	super.dispatchDraw(canvas);
    }

	public int getCurPosition() {

		return currentPosition;
	}
}
