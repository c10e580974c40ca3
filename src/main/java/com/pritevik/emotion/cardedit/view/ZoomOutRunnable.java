/*
 * Animates the head view's edit area over 20 steps on a worker thread. It writes the radius and
 * alpha fields that the drawing reads, and uses mIsZoomOutStoped both as a running flag and as a
 * stop request.
 */
package com.pritevik.emotion.cardedit.view;

class ZoomOutRunnable
  implements Runnable
{
  private static final int STEPS = 20;
  private static final float MAX_EDIT_AREA_ALPHA = 178.0F;
  final EmotionCardOfHeadView view;

  ZoomOutRunnable(EmotionCardOfHeadView emotionCardOfHeadView)
  {
    this.view = emotionCardOfHeadView;
  }

  public void run()
  {
    view.mIsZoomOutStoped = false;
    // Grows the edit area from the zoom-in radius to the touch radius while fading it in to the
    // edit area alpha, unless stopped early (onDestory).
    for (int i = 1; (i <= STEPS) && (!view.mIsZoomOutStoped); i++)
    {
      // With zoom-in radius 40 and touch radius 100, step 10 gives 40 + 60 * 10 / 20 = 70 and
      // alpha 178 * 10 / 20 = 89.
      view.mEditAreaChangeRadius = view.mZoomInRadius + (view.mTouchRadius - view.mZoomInRadius) * i / STEPS;
      view.mEditAreaAlpha = MAX_EDIT_AREA_ALPHA * i / STEPS;
      view.postInvalidate();
      try
      {
        Thread.sleep(10L);
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
    }
    // Also set after a full run, so a reader sees true once the loop has ended either way.
    view.mIsZoomOutStoped = true;
  }
}
