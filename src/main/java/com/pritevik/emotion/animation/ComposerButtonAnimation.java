/*
 * Slides composer buttons into or out of place with translate animations. animate loads the
 * share-button dimensions into static fields, then walks the container and gives each
 * InOutImageButton child its own ComposerButtonAnimation with a staggered start offset and an
 * overshoot or anticipate interpolator. Each instance gets its translation while the
 * InOutAnimationSet constructor runs, through the addInAnimation or addOutAnimation override that
 * matches the direction. The view-only overrides derive the movement from the view's margins, and
 * the indexed ones from xFactors, yFactors and cardHeight. Because cardHeight is static, the
 * indexed path uses whatever value the last animate call loaded, or 250 before any call.
 */
package com.pritevik.emotion.animation;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;

import com.pritevik.emotion.R;
import com.pritevik.emotion.util.ScreenUtils;
import com.pritevik.emotion.view.InOutImageButton;

public class ComposerButtonAnimation extends InOutAnimationSet {

    /**
     * Duration in milliseconds for each button animation that animate starts.
     */
    public final static int defaultDuration = 200;
    private static final String logTag = "EmotionComposerButtonAnimation";
    private static float buttonMargin = 0;
    private static float buttonMarginTop = 0;
    /**
     * Distance unit for the indexed translations; every animate call replaces it with the card
     * height dimension, truncated to int.
     */
    private static int cardHeight = 250;
    /**
     * Together with xFactors this gives four offsets in units of cardHeight. After negation,
     * indexes 0 to 3 give (-h, 0), (-h/2, -h), (h/2, -h) and (h, 0), an arc from the left over the
     * top to the right. The index must be 0 to 3, or the array access throws.
     */
    private static final float yFactors[] = { 0.0f, 1.0f, 1.0f, 0.0f };
    private static final float xFactors[] = { 1.0f, 0.5f, -0.5f, -1.0f };
    
    /**
     * ComposerButtonAnimation constructor with animation direction and duration
     */
    public ComposerButtonAnimation(final Direction direction, long duration, View view) {
        // The base constructor builds the translation from this one view's margins before this
        // constructor body finishes.
        super(direction, duration, new View[] { view });
    }

    /**
     * The indexed variant takes its translation from the factor tables at index instead of from
     * the margins.
     */
    public ComposerButtonAnimation(final Direction direction, long duration, View view, int index) {
        super(direction, duration, new View[] { view }, index);
    }

    /**
     * Reads the button dimensions and starts the in or out animation
     * on every button of the container.
     */
    public static void animate(final Context context, final ViewGroup container, final Direction direction) {
        // The dimensions are read again on every call, so the static fields match the current
        // resources before any animation is built.
        buttonMargin = context.getResources().getDimension(R.dimen.emotion_card_share_button_margin);
        buttonMarginTop = context.getResources().getDimension(R.dimen.emotion_card_share_button_margin_top);
        cardHeight = (int) context.getResources().getDimension(R.dimen.emotion_card_share_hei);
        switch (direction) {
            case IN:
                animateIn(container);
                break;
            //out conditions
            case OUT:
                animateOut(container);
                break;
            default:
                // none
        }
    }

    private static void animateIn(ViewGroup container){
        for (int i = 0; i < container.getChildCount(); i++) {
            // Other child types are skipped, but they still count in getChildCount, so they still
            // widen the spacing of the offsets.
            if (container.getChildAt(i) instanceof InOutImageButton) {
                final InOutImageButton child = (InOutImageButton) container.getChildAt(i);

                ComposerButtonAnimation animation;
                animation = new ComposerButtonAnimation(Direction.IN, defaultDuration, child);
                // Staggers starts across 0 to 100 ms with integer division; with 4 children the
                // offsets are 0, 33, 66 and 100, and a single child starts at 0.
                animation.setStartOffset(i * 100 / Math.max(1, container.getChildCount() - 1));
                
                // An overshoot tension of 2.0 carries the button past its resting spot before it
                // settles.
                animation.setInterpolator(new OvershootInterpolator(2.0F));
                child.startAnimation(animation);
            }
        }
    }
    
    private static void animateOut(ViewGroup container){
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof InOutImageButton) {
                InOutImageButton child = (InOutImageButton) container.getChildAt(i);

                ComposerButtonAnimation animation;
                animation = new ComposerButtonAnimation(Direction.OUT, defaultDuration, child);
                // Reverses the stagger so the last child leaves first; with 4 children the offsets
                // are 100, 66, 33 and 0 ms.
                animation.setStartOffset((container.getChildCount() - 1 - i) * 100
                        / Math.max(1, container.getChildCount() - 1));
                
                // An anticipate tension of 2.0 pulls the button back slightly before it moves
                // away.
                animation.setInterpolator(new AnticipateInterpolator(2.0F));
                child.startAnimation(animation);
            }
        }
    }
    
    @Override
    protected void addInAnimation(View[] views) {
        // The view's layout params must be MarginLayoutParams, or this cast throws.
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)views[0].getLayoutParams();
        float width = ScreenUtils.getScreenWidth();
        int left = mlp.leftMargin;
        int right = mlp.rightMargin;
        Log.v(logTag, "addInAnimation left:" + left);
        Log.v(logTag, "addInAnimation right:" + right);

        int bottom = -mlp.topMargin;
        // The start offset is leftMargin minus topMargin. With topMargin 40 and leftMargin 10,
        // deltaY is -30, so the button starts 30 px above its layout spot and slides down to it.
        float deltaY = bottom + mlp.leftMargin;
        TranslateAnimation translateAnim = new TranslateAnimation(0.0f, 0.0f,deltaY,0.0f);
        this.addAnimation(translateAnim);
    }

    @Override
    protected void addInAnimation(View[] views, int index) {
      ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)views[0].getLayoutParams();
      Log.v(logTag, "addInAnimation mlp.bottomMargin:" + mlp.bottomMargin);
      // Moves from the laid-out position to the factor offset; with cardHeight 250 and index 1,
      // the button ends at x -125, y -250.
      TranslateAnimation translateAnim = new TranslateAnimation(
              0,
              -(xFactors[index] * cardHeight),
              0,
              -(yFactors[index] * cardHeight)
              );
      this.addAnimation(translateAnim);
    }
    
    @Override
    protected void addOutAnimation(View[] views) {
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)views[0].getLayoutParams();
        float width = ScreenUtils.getScreenWidth();
        int bottom = -mlp.topMargin;
        float deltaY = bottom + mlp.leftMargin;
        // Mirror of the in case: the button moves from its layout spot to deltaY, so with
        // topMargin 40 and leftMargin 10 it ends 30 px above.
        TranslateAnimation translateAnim = new TranslateAnimation(0.0f, 0.0f,0.0f,deltaY);
        this.addAnimation(translateAnim);
    }
  
    @Override
    protected void addOutAnimation(View[] views, int index) {
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)views[0].getLayoutParams();
        Log.v(logTag, "addOutAnimation mlp.bottomMargin:" + mlp.bottomMargin); 
        // Starts at the factor offset and returns to the laid-out position, the reverse of the
        // indexed in animation.
        TranslateAnimation translateAnim = new TranslateAnimation(
                    -(xFactors[index] * cardHeight),
                    0,
                    -(yFactors[index] * cardHeight),
                    0
                    );
        this.addAnimation(translateAnim);
    }
}
