/*
 * Shows a scene's items as a stack of up to five tilted cards whose front card opens on click, and
 * lets a vertical drag send the front card to the back or bring the back card to the front.
 * setScene binds the front card and collapses the stack, and showAllView fans out the rest. Events
 * forwarded to interceptTouchEvent and touchEvent start a drag that snapshots the moving card into
 * movingBitmap, which dispatchDraw paints behind or above the children. On release a Scroller
 * stepped by EmotionCardStackHandler replays the motion through handleMotionMove, and
 * completeMoveAnimation then rotates cardViews and sceneCards in step.
 */
package com.pritevik.emotion.scene.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.pritevik.emotion.R;
import com.pritevik.emotion.data.CardSize;
import com.pritevik.emotion.image.ImageLoader;
import com.pritevik.emotion.listener.ReloadListener;
import com.pritevik.emotion.model.EmotionItem;
import com.pritevik.emotion.scene.EmotionSceneActivity;
import com.pritevik.emotion.scene.model.EmotionScene;
import com.pritevik.emotion.statistics.StatisticKeys;
import com.pritevik.emotion.statistics.StatisticsData;
import com.pritevik.emotion.util.EmotionUtils;
import com.pritevik.emotion.view.ImageViewForHeadCompound;

import java.util.ArrayList;
import java.util.HashMap;

public class EmotionCardStackView extends FrameLayout implements View.OnClickListener, ReloadListener {
    private static final String TAG = "EmotionCardStackView";

    private static final int SCROLL_DELAY = 200;
    private static final int STATE_IDLE = 0;

    private static final float ROTATION_RANGE = 5f;
    private static final float MIN_ROTATION = 1f;
    /**
     * Sentinel value for no current active pointer. Used by
     * {@link #activePointerId}.
     */
    private static final int INVALID_POINTER = -1;

    /**
     * Cap in pixels per second passed to computeCurrentVelocity in finishDrag.
     */
    private static final int MAX_FLING_VELOCITY = 4000;

    /**
     * Tripled in finishDrag, so a release counts as a fling only above 240 px/s.
     */
    private float velocityThreshold = 80f;
    /*变量*/
    private static final int DRAG_NONE = 0;
    private static final int DRAG_UP = 1;
    private static final int DRAG_DOWN = 2;

    private static final int MOVE_NONE = 0;
    private static final int MOVE_UP = 1;
    private static final int MOVE_DOWN = 2;
    
    private static final int FLIP_UP = 1;
    private static final int FLIP_DOWN = 2;

    /**
     * 最多可视View个数
     */
    private static final int MAX_VISIBLE_CARDS = 5;
    /**
     * Passed as the third argument to the front card's loadImageBitmap; onReload sets it back to
     * true before rebinding.
     */
    private boolean showLoading = true;
    
    private Context context;
    /**
     * 图片读取工具
     */
    private ImageLoader imageLoader;

    /**
     * Shares the list given to setScene. Index 0 is the front item and the last index is the item
     * shown on the back card, and both completeMove methods rotate this list in place.
     */
    private ArrayList<EmotionItem> sceneCards = new ArrayList<EmotionItem>();
    /**
     * Always the five views from createCards; index 0 is the front card, and only the first
     * visibleCount are attached.
     */
    private ArrayList<EmotionCardImageView> cardViews = new ArrayList<EmotionCardImageView>();
    /**
     * bottomCard equals topCard while the stack is collapsed and is cardViews[visibleCount - 1]
     * once fanned out.
     */
    private EmotionCardImageView topCard, bottomCard;

    /**
     * Package-private so EmotionCardStackHandler can step it during the settle animation.
     */
    Scroller scroller;
    /**
     * Decides where dispatchDraw paints movingBitmap: MOVE_DOWN behind the cards, MOVE_UP above
     * them. At the end of a move it also tells the completeMove methods whether the card traded
     * places.
     */
    private int moveState = MOVE_NONE;
    /**
     * Canvas position of movingBitmap, set by startDrag and updated by moveUp or moveDown.
     */
    private int offsetX = 0, offsetY = 0;

    private int stackWidth = 0, stackHeight = 0;
    private int horizontalMargin = 0;
    /**
     * card的尺寸
     */
    private int cardWidth = 0, cardHeight = 0;

    /**
     * 可视范围内的Cardview个数
     */
    private int visibleCount = 0;

    private int activePointerId = INVALID_POINTER;

    private VelocityTracker velocityTracker;

    private int lastMotionY = 0;
    private int downY = 0;
    private int downX = 0;

    private int touchSlop = 0;
    private boolean hasMoved = false;
    private boolean isDragging = false;
    private int dragState = DRAG_NONE;
    
    /**
     * True while the cards behind the front one are fanned out; drags and clicks need it.
     */
    private boolean stacked = false;

    Handler handler = new EmotionCardStackHandler(this);

	/**
	 * Snapshot of the dragged card; after completeMoveAnimation recycles it the field stays
	 * non-null, and dispatchDraw relies on moveState being MOVE_NONE to skip it.
	 */
	private Bitmap movingBitmap;

    public EmotionCardStackView(Context context) {
        super(context);
        init(context);
    }
    
    public EmotionCardStackView(Context context, AttributeSet attrs) {
    	super(context, attrs);
        init(context);
    }
    
    public ArrayList<EmotionItem> getList() {
    	return sceneCards;
    }

    private void init(Context context) {
        this.context = context;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        horizontalMargin = (int) getResources().getDimension(R.dimen.card_stack_left_and_right_margin);
        cardWidth = CardSize.getCardWidth();
        cardHeight = CardSize.getCardHeight();
        // A card plus the side margin on both sides; onMeasure forces this width.
        stackWidth = cardWidth + horizontalMargin * 2;
        stackHeight = CardSize.getStackHeight();
        scroller = new Scroller(context);
        createCards();
        randomizeRotations();
    }
    
    public void setImageLoader(ImageLoader loader) {
        this.imageLoader = loader;
        ImageViewForHeadCompound.DisplayConfig config = new ImageViewForHeadCompound.DisplayConfig();
        config.setImageLoader(imageLoader);
        for (int i = 0; i < cardViews.size(); i++) {
        	cardViews.get(i).setConfig(config);
		}
    }

    /**
     * Each new view is added to the layout last but inserted at index 0 of cardViews, so
     * cardViews[0] is the view drawn on top.
     */
    private void createCards() {
    	cardViews.clear();
    	for (int i = 0; i < MAX_VISIBLE_CARDS; i++) {
    		EmotionCardImageView aSceneCard = new EmotionCardImageView(context);
    		aSceneCard.setPadding(1, 1, 1, 1);
    		aSceneCard.setOnClickListener(this);
			LayoutParams lp = new LayoutParams(cardWidth,
					cardHeight, Gravity.CENTER | Gravity.BOTTOM);
			lp.setMargins(0, 0, 0, getResources().getDimensionPixelSize(
					R.dimen.emotion_stackview_margin_bottom));
			addView(aSceneCard, lp);
			cardViews.add(0, aSceneCard);
		}
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs and always measures to stackWidth by stackHeight.
        super.onMeasure(MeasureSpec.makeMeasureSpec(stackWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
                stackHeight, MeasureSpec.EXACTLY));
    }

    private void randomizeRotations() {
        for (int i = 0; i < cardViews.size(); i++) {
			float rotate = randomRotation();
			cardViews.get(i).setDegree(rotate);
		}
    }

    /**
     * Draws uniformly from [-5, 5) and pushes values within 1 of zero outward by 1, so 0.4 becomes
     * 1.4 and -0.3 becomes -1.3, and every card leans at least one degree.
     */
    private float randomRotation() {
        float rotate = (float) ((Math.random() * 2 * ROTATION_RANGE) - ROTATION_RANGE);
        if (rotate >= 0 && rotate < MIN_ROTATION)
            rotate += MIN_ROTATION;
        else if (rotate < 0 && rotate > -MIN_ROTATION)
            rotate -= MIN_ROTATION;
        return rotate;
    }

    /**
     * Needs at least one item, since bindTopCard reads item 0.
     */
    public void setScene(EmotionScene scene, boolean showLoading) {
    	this.showLoading = showLoading;
        this.sceneCards = scene.items;

    	// Reattaching each view at child index 0 leaves cardViews[0] last in drawing order, on
    	// top; views beyond visibleCount stay detached.
    	detachAllViewsFromParent();
        visibleCount = Math.min(sceneCards.size(), MAX_VISIBLE_CARDS);
        for(int i = 0; i < visibleCount; i++) {
        	View attachView = cardViews.get(i);
        	attachViewToParent(attachView, 0, attachView.getLayoutParams());
        } 
        bindTopCard();
        resetStack();
    }
    
    /**
     * Collapses to the front card alone: every other view is hidden and bottomCard points at the
     * front card.
     */
    private void resetStack() {
    	topCard.showRotateAnimation(false);
    	for (int i = 1; i < cardViews.size(); i++) {
			cardViews.get(i).hide();
		}
    	bottomCard = topCard;
    	stacked = false;
    }
    
    /**
     * Fans out only when collapsed, so repeated calls do not replay the animation.
     */
    public void showAllView() {
		if(!stacked) {
			bindMiddleCards();
			bindBottomCard();
			showFanAnimation();
			stacked = true;
		} 
    }
    
    public void hideMoreView() {
    	if(stacked) {
    		for(int i = 1; i < visibleCount; i++) {
    			EmotionCardImageView aSceneCard = cardViews.get(i);
    			aSceneCard.hide();
    		}
    		bottomCard = topCard;
    		stacked = false;
    	}
    }
    
    private void showFanAnimation() {
    	topCard.showRotateAnimation(false);
    	for(int i = 1; i < visibleCount; i++) {
			EmotionCardImageView aSceneCard = cardViews.get(i);
			aSceneCard.showRotateAnimation(true);
		} 
    }

    
    private void refreshCards() {
    	bindTopCard();
    	bindMiddleCards();
    	bindBottomCard();
    }

    private void bindTopCard() {
    	// 绑定 前景card
    	topCard = cardViews.get(0);
    	topCard.loadImageBitmap(sceneCards.get(0), true, showLoading);
	}
    
    /**
     * Only view 1 gets a full image, because after a send-back it becomes the front card and keeps
     * that binding. Views 2 and 3 get just a colour, and view 4 is left to bindBottomCard.
     */
    private void bindMiddleCards() {
    	for(int i = 1; i < visibleCount; i++) {
    		switch (i) {
			case 1:
				cardViews.get(i).loadImageBitmap(sceneCards.get(i), false);
				break;
			case 2:
			case 3:
				cardViews.get(i).setBackGroundColorAndRemoveImage(sceneCards.get(i));
				break;
			default:
				break;
			}
    	}
    }
    
    /**
     * The back view shows the last item, the one a downward drag brings to the front; with
     * visibleCount 4, view 3 first gets a colour from bindMiddleCards and is then overwritten
     * here.
     */
    private void bindBottomCard() {
    	// 绑定 后景cards
    	bottomCard = cardViews.get(visibleCount - 1);
    	bottomCard.loadImageBitmap(sceneCards.get(sceneCards.size() - 1), false);
	}
    
    /**
     * Not an override of onInterceptTouchEvent; the code forwarding events gets true once a drag
     * is claimed. A drag needs vertical travel over twice the touch slop that also exceeds the
     * horizontal travel, a fanned-out stack and at least two cards.
     */
    public boolean interceptTouchEvent(MotionEvent ev) {

        final int action = ev.getAction();
        final int y = (int) ev.getY();
        final int x = (int) ev.getX();
        Log.d(TAG, "onInterceptTouchEvent -> motionY = " + y);
        Log.d(TAG, "onInterceptTouchEvent -> motionX = " + ev.getX());

        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_MOVE: {
            final int yDiff = Math.abs(y - downY);
            final int xDiff = Math.abs(x - downX);
            if (yDiff > touchSlop * 2 && yDiff > xDiff && stacked && visibleCount > 1) {
                isDragging = true;
            }
            break;
        }

        // downY is set by handleMotionDown; downX is set only here.
        case MotionEvent.ACTION_DOWN: {
            downX = x;
            isDragging = false;
            resetVelocityTracker();
            activePointerId = ev.getPointerId(0);
            handleMotionDown(y);
            break;
        }
        }

        return isDragging;
    }
    
    private boolean isTouchInside(MotionEvent ev) {
        return ev.getX() >= getLeft() && ev.getX() <= getRight() && ev.getY() <= getBottom()
                && ev.getY() >= getTop();
    }

    /**
     * Consumes every event so the rest of the gesture keeps arriving at this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }

    /**
     * Does nothing until interceptTouchEvent has claimed the drag; the velocity tracker fed here
     * was prepared on ACTION_DOWN.
     */
    public boolean touchEvent(MotionEvent ev) {
    	
        if (isDragging) {


            addVelocityMovement(ev);

            final int action = ev.getAction();
            final int y = (int) ev.getY();
            switch (action & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN: {
                resetVelocityTracker();
                activePointerId = ev.getPointerId(0);
                handleMotionDown(y);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                handleMotionMove(y);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
            	 // Counted on cancel as well as release; reportBrowseEvent sends and resets the
            	 // counter.
            	 StatisticsData.verticalSwipeCount++;
                finishDrag(y);
                recycleVelocityTracker();
                break;
            }
            }
        }

        return isDragging;
    }

    /**
     * 
     * 开始滑动 (非fling情况)
     * 
     * @param motionY
     */
    private void handleMotionDown(int motionY) {
        // A touch during a settle animation ends it at once and drops the queued handler steps, so
        // the previous card move is finished before the new gesture resets the drag state.
        if (!scroller.isFinished()) {
            Log.d(TAG, "motionDown -> mScroller.isFinished() = " + scroller.isFinished());
            scroller.abortAnimation();
            handler.removeMessages(1);
            handler.removeMessages(2);
            completeMoveAnimation();
        }

        /* 初始化 变量 与状态*/
        isDragging = false;
        dragState = DRAG_NONE;
        moveState = MOVE_NONE;
        downY = motionY;
        lastMotionY = motionY;
    }

    /**
     * 手指移动里面
     * 
     * @param y
     */
    void handleMotionMove(int y) {
        Log.d(TAG, "motionMove -> motionY = " + y);
        // Also fed scroller positions by EmotionCardStackHandler, so the release animation runs
        // through the same moveUp and moveDown paths; the first call after a down picks the
        // direction.
        switch (dragState) {
        case DRAG_NONE:
            startDrag(y);
            break;
        case DRAG_UP:
            moveUp(y);
            break;
        case DRAG_DOWN:
            moveDown(y);
            break;
        default:
            break;
        }

        lastMotionY = y;
        invalidate();
    }

    /**
     * 手指上划移动
     * 
     * @param y
     */
    private void moveUp(int y) {
        // Once the card rises more than cardHeight + 10, the offset folds back and the card drops
        // behind the stack. With cardHeight 300, a rise of 400 yields -620 + 400 = -220, and a
        // rise of 620 puts it back at its start beneath the others. The bitmap also drifts right
        // by a tenth of the offset.
        if (y <= downY) {

            int offsetYR = y - downY;
            if(offsetYR < -(cardHeight+10)) {
            	offsetYR = -(cardHeight+10)*2-offsetYR;
                moveState = MOVE_DOWN;
            } else {
            	moveState = MOVE_UP;
            }
            offsetY = topCard.getTop() + offsetYR;
            offsetX = topCard.getLeft() - offsetYR / 10;
        }
    }

    /**
     * 下划移动效果
     * 
     * @param y
     */
    private void moveDown(int y) {

        // Mirror of moveUp for the back card: it rises behind the stack as the finger goes down.
        // Past cardHeight + 10 it folds back and is drawn on top, reaching the back card's
        // position at 2 * (cardHeight + 10).
        if (y >= downY) {

            int offsetYR = y - downY;

            if (offsetYR > cardHeight + 10) {
                offsetYR = (cardHeight + 10) * 2 - offsetYR;
                moveState = MOVE_UP;
            } else {
                moveState = MOVE_DOWN;
            }
            offsetY = bottomCard.getTop() - offsetYR;
            offsetX = offsetYR / 10 + topCard.getLeft();
        }
    }

    /**
     * touch move 开始滑动
     * 
     * @param y
     */
    private void startDrag(int y) {

        // A move level with downY chooses nothing, leaving dragState at DRAG_NONE for the next
        // move.
        if (y > downY) {
        	// 向前进入
            dragState = DRAG_DOWN;
            moveState = MOVE_DOWN;

            // The real card is drawn into the bitmap and hidden, so only the snapshot moves until
            // completeMoveAnimation.
            movingBitmap = Bitmap.createBitmap(cardWidth, cardHeight, Bitmap.Config.RGB_565);
            offsetX = bottomCard.getLeft();
            offsetY = bottomCard.getTop();
            bottomCard.draw(new Canvas(movingBitmap));
            bottomCard.hide();
        }

        if (y < downY) {

        	// 向后退出
            dragState = DRAG_UP;
            moveState = MOVE_UP;

            movingBitmap = Bitmap.createBitmap(cardWidth, cardHeight, Bitmap.Config.RGB_565);
            offsetX = topCard.getLeft();
            offsetY = topCard.getTop();
            topCard.draw(new Canvas(movingBitmap));
            topCard.hide();
        }
    }
    
    /**
     * touch up
     * 
     * @param y
     */
    private void finishDrag(int y) {
        // A release completes the move if it is a fling over 240 px/s in the direction of travel,
        // or if it covers more than a fifth of cardHeight; otherwise the card returns to downY in
        // 100 ms.
        velocityTracker.computeCurrentVelocity(1000, MAX_FLING_VELOCITY);
        int initialVelocity = (int) velocityTracker.getYVelocity(activePointerId);
        boolean isSameDirection = true;
        float flingThreshold = velocityThreshold * 3;
        boolean isLongEnough = (Math.abs(y - downY) > cardHeight * 0.2);

        if (Math.abs(initialVelocity) > flingThreshold) {
            isSameDirection = ((initialVelocity > 0) == (y - downY) > 0) ? true : false;
        } else {
            isSameDirection = false;
        }

        switch (dragState) {
        case DRAG_UP:

            if (isSameDirection || isLongEnough) { // 向上滑动

                // Scrolls to the fully folded position, where moveUp leaves MOVE_DOWN and a zero
                // offset. With downY 500, lastMotionY 400 and cardHeight 300, the target is 500 -
                // 620 = -120, a delta of -520.
                scroller.startScroll(0, lastMotionY, 0, downY - (cardHeight + 10) * 2 - lastMotionY, 1000);
            } else { // 恢复状态
                scroller.startScroll(0, lastMotionY, 0, downY - lastMotionY, 100);
            }

            // Each handler step feeds the next scroller Y to handleMotionMove until the scroller
            // finishes.
            handler.sendEmptyMessage(1);
            break;

        case DRAG_DOWN:

            if (isSameDirection || isLongEnough) { // 向下滑动
                scroller.startScroll(0, lastMotionY, 0, downY + (cardHeight + 10) * 2 - lastMotionY, 1000);
            } else { // 恢复状态
                // 返回原状态
                scroller.startScroll(0, lastMotionY, 0, downY - lastMotionY, 100);
            }
            handler.sendEmptyMessage(1);
            break;
        default:
            break;
        }
    }

    /**
     * touch up 滑动结束
     */
    final void completeMoveAnimation() {
        Log.d(TAG, "completeMoveAnimation -> ");
        switch (dragState) {
        case DRAG_UP:
            completeMoveUp();
            break;
        case DRAG_DOWN:
            completeMoveDown();
            break;
        default:
            break;
        }

        // Clearing moveState keeps dispatchDraw from painting the bitmap recycled below.
        dragState = DRAG_NONE;
        moveState = MOVE_NONE;
        recycleBitmap(movingBitmap);
    }

    private void completeMoveUp() {

        // MOVE_UP means the card came back to the front; MOVE_DOWN means it went to the back.
        switch (moveState) {
        case MOVE_UP:
        	topCard.showRotateAnimation(false);
            break;
            
        case MOVE_DOWN:
        	// 返回到末端
        	detachViewFromParent(topCard);
        	attachViewToParent(topCard, 0, topCard.getLayoutParams());
        	// Both lists rotate by one in step, and inserting at visibleCount - 1 keeps the
        	// detached spare views after the visible ones. The new front view was view 1 and
        	// already shows the new item 0, so it is not rebound.
        	EmotionCardImageView v = cardViews.remove(0);
        	cardViews.add(visibleCount - 1, v);
        	EmotionItem item = sceneCards.remove(0);
        	sceneCards.add(item);
        	bindMiddleCards();
        	bottomCard = topCard;
        	bottomCard.showRotateAnimation(true);
        	bottomCard.removeCache();
        	topCard = cardViews.get(0);
        	topCard.showRotateAnimation(false);
        	topCard.addImage2Cache();
            break;
            
        default:
            break;
        }
    }

    private void completeMoveDown() {

        // MOVE_UP here means the back card was pulled all the way to the front.
        switch (moveState) {
        case MOVE_UP:
        	detachViewFromParent(bottomCard);        
        	// Index -1 appends, so the old back view is drawn last, on top.
        	attachViewToParent(bottomCard, -1, bottomCard.getLayoutParams());
        	EmotionCardImageView v = cardViews.remove(visibleCount - 1);
        	cardViews.add(0, v);
        	EmotionItem item = sceneCards.remove(sceneCards.size() - 1);
        	sceneCards.add(0, item);
        	// After the rotation the new back view is rebound to the new last item; the new front
        	// view already shows item 0, which it showed as the back card.
        	bindMiddleCards();
        	bindBottomCard();
        	topCard.showRotateAnimation(true);
        	topCard.removeCache();
        	topCard = cardViews.get(0);
        	topCard.showRotateAnimation(false);
        	topCard.addImage2Cache();
        	bottomCard = cardViews.get(visibleCount - 1);
            break;
            
        case MOVE_DOWN:
        	bottomCard.showRotateAnimation(true);
            break;
        default:
            break;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
    	// MOVE_DOWN paints the snapshot before the children, behind them; MOVE_UP paints it after
    	// them, in front.
    	if(movingBitmap != null && moveState == MOVE_DOWN)
    		canvas.drawBitmap(movingBitmap, offsetX, offsetY, new Paint());
        super.dispatchDraw(canvas);
        if(movingBitmap != null && moveState == MOVE_UP)
        	canvas.drawBitmap(movingBitmap, offsetX, offsetY, new Paint());
    }

    private void addVelocityMovement(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    protected void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void resetVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
    }

	/**
	 * Reference time for checkInterval; -1 before the first accepted click.
	 */
	private long lastClickTime = -1;

	@Override
	public void onClick(View v) {
		// 防止连点
        long cur = EmotionUtils.checkInterval(lastClickTime);
        // A -1 from checkInterval or a collapsed stack drops the click.
        if(cur == -1 || !stacked)
        	return;
        lastClickTime = cur;
		  ((EmotionSceneActivity)context).openCardEdit(v, sceneCards.get(0));
          reportBrowseEvent();
	}
	
	/**
	 * Sends both counters, resets them, then sends the front item's id with event code 8.
	 */
	private void reportBrowseEvent() {
		StatisticKeys.currentStatisticId = "Browse";
		HashMap<String, String> eventContent = new HashMap<String, String>();
		eventContent.put("horizontalSlideCount", StatisticsData.horizontalSlideCount + "");
		eventContent.put("verticalSwipeCound", StatisticsData.verticalSwipeCount + "");
		StatisticsData.reportEventMap(context, eventContent,
				"BrowseToDetail", 1);
		StatisticsData.resetCounters();
                    StatisticsData.sendData(context, 8,
                            sceneCards.get(0).getId() + "");
	}
	
	private void recycleBitmap(Bitmap bitmap) {
		if(bitmap != null && !bitmap.isRecycled())
			bitmap.recycle();
	}

	@Override
	public void onReload() {
		// Rebinds only the front card, with loading shown again.
		showLoading = true;
		bindTopCard();
	}
	
	@Override
    protected void onWindowVisibilityChanged(int visibility) {
    	// A window going GONE mid-animation finishes the move at once, as handleMotionDown does.
    	if(visibility == GONE && !scroller.isFinished()) {
    		scroller.abortAnimation();
            handler.removeMessages(1);
            handler.removeMessages(2);
            completeMoveAnimation();
    	}
    	super.onWindowVisibilityChanged(visibility);
    }

}
