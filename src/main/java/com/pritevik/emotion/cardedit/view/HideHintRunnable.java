/*
 * Fades the head hint of an EmotionCardOfHeadView by writing its alpha field and requesting
 * redraws from the running thread, then marks the hint as stopped and hidden.
 */
package com.pritevik.emotion.cardedit.view;

import android.util.Log;

class HideHintRunnable
  implements Runnable
{
  final EmotionCardOfHeadView view;

  HideHintRunnable(EmotionCardOfHeadView emotionCardOfHeadView)
  {
    this.view = emotionCardOfHeadView;
  }

  public void run()
  {
    Log.v("EmotionCardOfHeadEditView", "hideHeadHint isDisappearStoped:" + this.view.mIsHintDisappearStoped);
    // Fade the hint out unless stopped early
    for (float f = 1.0F; (f < 2000.0F) && (!this.view.mIsHintDisappearStoped); f += 1.0F)
    {
      // f runs 1 to 1999, so alpha falls from about 254.87 to about 0.13 over at least about two
      // seconds of 1 ms sleeps.
      view.mHeadHintAlpha = (255.0F - 0.1275F * f);
      view.postInvalidate();
      try
      {
        Thread.sleep(1L);
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
    }
    view.mIsHintDisappearStoped = true;
    view.isShowHeadHint = false;
  }
}
