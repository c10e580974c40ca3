/*
 * Shakes an EmotionCardOfHeadView's draw centre sideways on the thread that runs it, calling
 * postInvalidate after each 10 ms step. After 50 steps it puts the draw centre back on the head
 * centre and sets mIsShakeStoped.
 */
package com.pritevik.emotion.cardedit.view;

class ShakeHeadRunnable
  implements Runnable
{
  final EmotionCardOfHeadView view;

  ShakeHeadRunnable(EmotionCardOfHeadView emotionCardOfHeadView)
  {
    this.view = emotionCardOfHeadView;
  }

  public void run()
  {
	// A null drawCenter skips the whole shake and leaves mIsShakeStoped untouched.
	if ((view.drawCenter != null) ) {
		int i = 0;
		// Shake horizontally by alternating +/-15 steps
		while(true)
		{
			if (i >= 50)
			{
				// Resetting to the head center removes rounding drift before the shake is marked
				// stopped.
				view.drawCenter.x = view.headCenter.x;
				view.postInvalidate();
				finishAnimation();
				break;
			}
			// cos(PI*i) alternates +1 and -1. 50 steps of 10 ms take about half a second, and
			// postInvalidate redraws from this thread.
			view.drawCenter.x = (float) (view.drawCenter.x + 15.0 * Math.cos(Math.PI * i));
			try
			{
				Thread.sleep(10L);
			}
			catch (InterruptedException e)
			{
				// An interrupt is only logged, so all 50 steps still run.
				e.printStackTrace();
			}
			view.postInvalidate();
			i++;
		}
  }  
  }

  private void finishAnimation()
  {
    this.view.mIsShakeStoped = true;
  }
}
